#!/usr/bin/env bash
# Starts the office portal stand-in (src/main/java/portal/Portal.java) on 127.0.0.1, HTTP on port
# 80 and FTP on port 21 (both need root), with a fresh state in stubs/portal/target/state.
# Without arguments it runs in the foreground until stopped; with a command, it runs that command
# while the portal is up, then stops the portal and exits with the command's status.
set -u
here=$(cd "$(dirname "$0")" && pwd)
rm -rf "$here/target/state"
mvn -B -q -f "$here/pom.xml" compile || exit 1
if [ $# -eq 0 ]; then
    exec mvn -B -q -f "$here/pom.xml" exec:java
fi
mvn -B -q -f "$here/pom.xml" exec:java &
portal=$!
until (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null; do
    kill -0 "$portal" 2>/dev/null || { echo "The portal stand-in did not start." >&2; exit 1; }
    sleep 1
done
"$@"
status=$?
kill "$portal"
wait "$portal" 2>/dev/null
exit $status
