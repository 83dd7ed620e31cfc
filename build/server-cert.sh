#!/usr/bin/env bash
# Makes what the content server stand-in (stubs/server) needs in <build dir>/server: its key
# (server.p12), a trust store holding its self-signed certificate (truststore.p12) and a hosts file
# mapping every .example host the code fetches to this machine. The tests' JVM gets
# -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore pointing there (pom.xml, surefire argLine).
set -euo pipefail
cd "$(dirname "$0")/.."
D=$(realpath -m "${1:-target}")/server
mkdir -p $D
hosts=$(grep -rhoE 'https://[a-z0-9.-]+\.example' src/main/java | sed 's|https://||' | sort -u)
# CONTENT_SERVER_IP (another 127.x.y.z) lets test runs in several build dirs at once use a server each.
ip=${CONTENT_SERVER_IP:-127.0.0.1}
{ echo "127.0.0.1 localhost $(hostname)"; for h in $hosts; do echo "$ip $h"; done; } > $D/hosts
if [ ! -f $D/truststore.p12 ]; then
  rm -f $D/server.p12 $D/server.crt
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:*.example
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=content.example \
    -ext "SAN=$san" -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore $D/server.p12 -storepass changeit -file $D/server.crt
  keytool -importcert -noprompt -alias server -file $D/server.crt -keystore $D/truststore.p12 \
    -storetype PKCS12 -storepass changeit
fi
