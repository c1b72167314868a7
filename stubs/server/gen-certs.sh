#!/bin/sh
# Self-signed certificate for the four host names the app uses, plus a PKCS12 trust store
# (password "changeit") for a JVM client. Idempotent: does nothing when all three files exist.
set -eu
dir=${1:-$(dirname "$0")/certs}
mkdir -p "$dir"; cd "$dir"
[ -f server-cert.pem ] && [ -f server-key.pem ] && [ -f truststore.p12 ] && exit 0
rm -f server-cert.pem server-key.pem truststore.p12
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 \
  -keyout server-key.pem -out server-cert.pem \
  -subj "/CN=hr-test-server" \
  -addext "subjectAltName=DNS:hr-api.example,DNS:wcs-api.example,DNS:notify-bot.example,DNS:notify-socket.example,DNS:localhost,IP:127.0.0.1" \
  -addext "basicConstraints=critical,CA:FALSE" \
  -addext "keyUsage=critical,digitalSignature,keyEncipherment" \
  -addext "extendedKeyUsage=serverAuth" 2>/dev/null
keytool -importcert -noprompt -alias hr-test-server -file server-cert.pem \
  -keystore truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null
echo "certificates written to $(pwd)"
