#!/bin/bash
# Makes the stand-in server's certificate (one key for all the app's hosts) and a trust store that
# holds it, for the tests' JVM and the start. Usage: stub-certificate.sh <build dir>
set -e
out="$1/stub-server"; mkdir -p "$out"
[ -f "$out/truststore.p12" ] && exit 0
hosts=$(sed 's/^[^ ]* //' "$(dirname "$0")/../stubs/server/hosts" | head -1)
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=${hosts%% *}" \
    -ext "SAN=${san%,}" -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias stub -file "$out/server.cer" -storetype PKCS12 \
    -keystore "$out/truststore.p12" -storepass changeit
