#!/usr/bin/env bash
# Starts the real XMPP server (Debian's prosody, installed when missing) on 127.0.0.1:5222 with
# the VirtualHost "gc", its data in .prosody/, and registers the accounts MessagePusherDemo uses.
# It makes gc's self-signed certificate and .prosody/truststore.jks, the JDK's trusted certificates
# with gc's added, for -Djavax.net.ssl.trustStore.
# A server that this script started before is stopped and its data cleared first.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v prosody > /dev/null; then
   apt-get update
   DEBIAN_FRONTEND=noninteractive apt-get install -y prosody
fi
config="$PWD/stubs/prosody.cfg.lua"
if [ -f .prosody/prosody.pid ]; then
   kill "$(cat .prosody/prosody.pid)" 2> /dev/null || true
   sleep 1
fi
rm -rf .prosody
mkdir -p .prosody
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=gc -keyout .prosody/gc.key -out .prosody/gc.crt 2> /dev/null
cp "$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts" .prosody/truststore.jks
keytool -importcert -noprompt -alias gc -file .prosody/gc.crt -keystore .prosody/truststore.jks -storepass changeit
nohup prosody -F --config "$config" > .prosody/prosody.log 2>&1 &
for i in $(seq 1 50); do
   (exec 3<> /dev/tcp/127.0.0.1/5222) 2> /dev/null && break
   [ "$i" = 50 ] && { cat .prosody/prosody.log; exit 1; }
   sleep 0.2
done
for user in admin demouser; do
   prosodyctl --config "$config" register "$user" gc PASSWORD_PLACEHOLDER
done
echo "prosody is running on 127.0.0.1:5222 (log: .prosody/prosody.log)"
