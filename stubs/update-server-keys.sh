#!/bin/sh
# Makes the TLS keys for stubs/UpdateServer.java: a self-signed downloads.vendor.example certificate.
# Usage: stubs/update-server-keys.sh <folder> [password]   (password defaults to "changeit")
# Writes <folder>/server.p12 (PKCS12 key store, alias "server"), <folder>/truststore.p12 (just that
# certificate, readable with or without a password) and <folder>/server.pem; skips what exists.
set -eu
[ $# -ge 1 ] || { echo "usage: $0 <folder> [password]" >&2; exit 2; }
dir=$1; pass=${2:-changeit}; name=downloads.vendor.example
mkdir -p "$dir"
if [ ! -f "$dir/server.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=$name" -ext "SAN=dns:$name" \
    -storetype PKCS12 -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass"
fi
if [ ! -f "$dir/server.pem" ]; then
  keytool -exportcert -rfc -alias server -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.pem"
fi
if [ ! -f "$dir/truststore.p12" ]; then
  # Unprotected certificate entries, so -Djavax.net.ssl.trustStorePassword is optional.
  keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
    -importcert -noprompt -alias "$name" -file "$dir/server.pem" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass "$pass"
fi
echo "keys in $dir: server.p12 truststore.p12 server.pem"
