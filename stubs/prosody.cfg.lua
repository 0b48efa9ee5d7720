-- Configuration of the real XMPP server (Debian's prosody) for MessagePusherDemo and the tests,
-- started by stubs/prosody.sh from the project's root: plain text on 127.0.0.1:5222, domain "gc".
run_as_root = true
pidfile = "prosody.pid"
data_path = ".prosody"
certificates = "../.prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
log = { info = "*console" }
modules_enabled = { "roster", "saslauth", "disco", "register" }
modules_disabled = { "s2s", "tls" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

VirtualHost "gc"
