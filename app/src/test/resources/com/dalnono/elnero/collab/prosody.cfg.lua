-- Local XMPP server for the collaboration tests and runs: host localhost with multi-user chat
-- (conference.localhost, rooms not locked on creation), in-band registration and BOSH
-- (http://localhost:5280/http-bind), nothing kept on disk.
-- Start: mkdir -p /tmp/elnero-prosody && prosody -D --config THIS_FILE
data_path = "/tmp/elnero-prosody"
pidfile = "/tmp/elnero-prosody/prosody.pid"
log = { info = "/tmp/elnero-prosody/prosody.log" }
run_as_root = true
interfaces = { "127.0.0.1" }
http_interfaces = { "127.0.0.1" }
storage = "memory"
authentication = "internal_plain"
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = { "roster", "saslauth", "disco", "register", "version", "ping", "bosh", "posix" }
modules_disabled = { "s2s", "tls" }
VirtualHost "localhost"
Component "conference.localhost" "muc"
	-- rooms open at once: Smack 3.2.1 keeps only the last status code of a presence, and prosody puts
	-- "110" after "201", so the creator never sees "201" and never submits the form that unlocks the room
	muc_room_locking = false
