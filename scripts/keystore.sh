#!/usr/bin/env bash
# Makes the TLS key of the stub server (stubs/server): a self-signed certificate naming every host
# in stubs/hosts, in target/stubs-tls.p12. The server uses it as key store, the app's JVMs as trust
# store. Made again only when missing or older than stubs/hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
ks=target/stubs-tls.p12
[ "$ks" -nt stubs/hosts ] && exit 0
mkdir -p target
rm -f "$ks"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
keytool -genkeypair -keystore "$ks" -storetype PKCS12 -storepass stubs-tls -alias stubs \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stubs.example" -ext "SAN=$san,ip:127.0.0.1"
