#!/usr/bin/env bash
# Starts the stand-ins the app needs (Debian's mosquitto broker and the stand-in server in stubs/server,
# both on the loopback address that stubs/hosts gives every host the code names), runs the given command,
# then stops them. Usage: bash stubs/run.sh COMMAND...
# STUB_ADDR (another loopback address) and BUILD_DIR let two runs stand side by side.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd); top=$(dirname "$here")
addr=${STUB_ADDR:-127.0.0.2}; build=${BUILD_DIR:-$top/target}; work="$build/stubs"
mkdir -p "$work"
sed "s/^127\.0\.0\.2 /$addr /" "$here/hosts" > "$work/hosts"
sed "s/127\.0\.0\.2/$addr/" "$here/mosquitto.conf" > "$work/mosquitto.conf"
export MAVEN_OPTS="${MAVEN_OPTS:-} -Dbuild.dir=$build -Dstubs.hosts=$work/hosts"
ks="$work/keystore.jks"; ts="$work/truststore.jks"
if [ ! -f "$ts" ]; then   # a key pair for every host, made at start; the app's JVM trusts it through -Djavax.net.ssl.trustStore
  san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$here/hosts")
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname CN=stand-in -ext "SAN=$san" \
    -keystore "$ks" -storepass changeit -keypass changeit >/dev/null
  keytool -exportcert -alias stub -keystore "$ks" -storepass changeit -file "$work/stub.cer" >/dev/null
  keytool -importcert -noprompt -alias stub -file "$work/stub.cer" -keystore "$ts" -storepass changeit >/dev/null
fi
(cd "$top" && mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$work/cp.txt" >/dev/null)
rm -rf "$work/classes"; mkdir -p "$work/classes"
javac -nowarn -d "$work/classes" -cp "$(cat "$work/cp.txt")" $(find "$here/server" -name '*.java')
pids=()
stop() { for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done; wait 2>/dev/null || true; }
trap stop EXIT
mosquitto -c "$work/mosquitto.conf" > "$work/mosquitto.log" 2>&1 & pids+=($!)
java -cp "$work/classes:$(cat "$work/cp.txt")" com.zalmetor.stub.StandInServer \
  "$addr" 80 443 "$ks" changeit "$here/data.json" "tcp://$addr:1883" > "$work/server.log" 2>&1 & pids+=($!)
for i in $(seq 1 600); do grep -q 'stand-in server ready' "$work/server.log" && break; sleep 0.2; done
grep -q 'stand-in server ready' "$work/server.log" || { cat "$work/server.log"; exit 1; }
(cd "$top" && "$@")
