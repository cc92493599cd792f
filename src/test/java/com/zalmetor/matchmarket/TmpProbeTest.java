package com.zalmetor.matchmarket;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class TmpProbeTest {
	static MqttClient kept;

	@Test
	public void a1() throws Exception {
		kept = new MqttClient("tcp://broker.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
		kept.setCallback(new com.zalmetor.mqttp.MqttCallbackHandler(org.robolectric.RuntimeEnvironment.getApplication(), "x"));
		kept.connect();
		kept.subscribe("zalmetor/probe", 0);
		System.out.println("PROBE a1 connected");
	}

	@Test
	public void a2() throws Exception {
		long t = System.nanoTime();
		kept.disconnectForcibly(0, 1);
		System.out.println("PROBE a2 disc " + (System.nanoTime() - t) / 1000000);
		t = System.nanoTime();
		kept.close();
		System.out.println("PROBE a2 close " + (System.nanoTime() - t) / 1000000);
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey().getName().startsWith("MQTT")) System.out.println("PROBE thread " + e.getKey().getName());
		}
	}
	@Test
	public void probe() throws Exception {
		Object o = new Object();
		long t = System.nanoTime();
		synchronized (o) { o.wait(1); }
		System.out.println("PROBE wait1 " + (System.nanoTime() - t) / 1000000 + " ms, cur=" + System.currentTimeMillis());
		MqttClient c = new MqttClient("tcp://broker.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
		t = System.nanoTime();
		c.connect();
		System.out.println("PROBE connect " + (System.nanoTime() - t) / 1000000);
		t = System.nanoTime();
		c.disconnectForcibly(0, 1);
		System.out.println("PROBE disc " + (System.nanoTime() - t) / 1000000);
		t = System.nanoTime();
		c.close();
		System.out.println("PROBE close " + (System.nanoTime() - t) / 1000000);
		Thread th = new Thread(() -> {
			try {
				long u = System.nanoTime();
				MqttClient d = new MqttClient("tcp://broker.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
				d.connect();
				System.out.println("PROBE bg connect " + (System.nanoTime() - u) / 1000000);
				u = System.nanoTime();
				d.disconnectForcibly(0, 1);
				System.out.println("PROBE bg disc " + (System.nanoTime() - u) / 1000000);
				d.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		th.start();
		th.join();
	}
}
