#!/bin/bash
# Stands in for the backend servers' TLS set-up: makes the key and certificate of stubs/backend's
# BackendServer (target/backend-keystore.p12, every host of stubs/backend/hosts in its names) and a
# trust store holding that certificate (target/backend-truststore.p12), unless they are newer than
# the hosts file. Usage: make-keystore.sh BASEDIR TARGETDIR
set -e
base=$1; out=$2
hosts=$base/stubs/backend/hosts
ks=$out/backend-keystore.p12; ts=$out/backend-truststore.p12; pass=changeit
if [ -f "$ks" ] && [ -f "$ts" ] && [ "$ks" -nt "$hosts" ]; then exit 0; fi
mkdir -p "$out"; rm -f "$ks" "$ts" "$out/backend-cert.pem"
san=$(sed 's/#.*//' "$hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext "SAN=$san" -keystore "$ks" -storetype PKCS12 -storepass $pass -keypass $pass
keytool -exportcert -rfc -alias backend -keystore "$ks" -storetype PKCS12 -storepass $pass -file "$out/backend-cert.pem"
keytool -importcert -noprompt -alias backend -file "$out/backend-cert.pem" -keystore "$ts" -storetype PKCS12 -storepass $pass
