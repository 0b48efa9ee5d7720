-- Configuration of the real XMPP server (Debian's prosody) for MessagePusherDemo and the tests,
-- started by stubs/prosody.sh from the project's root: 127.0.0.1:5222, domain "gc" with TLS (its
-- self-signed certificate is made by prosody.sh), and domain "notls" without TLS.
run_as_root = true
pidfile = "prosody.pid"
data_path = ".prosody"
certificates = "../.prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
log = { info = "*console" }
modules_enabled = { "roster", "saslauth", "tls", "disco", "register" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
allow_registration = true

VirtualHost "gc"
VirtualHost "notls"
   modules_disabled = { "tls" }
   c2s_require_encryption = false
   allow_unencrypted_plain_auth = true
