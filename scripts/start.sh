#!/usr/bin/env bash
# Starts the app as a phone would: builds it, starts the server stand-in (with the chat server under
# /chat/) on loopback port 8080 (or $PORT), then runs the phone driver (stubs/driver/Phone.java)
# under Robolectric with App and the given steps, then the steps read from standard input.
# The server's data file is $DATA (default stubs/server/data.json).
# Usage: scripts/start.sh [STEP...]   e.g. scripts/start.sh idle "type:search_input=Demo" back
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/test-classes:target/classes:$(cat target/cp.txt)"
port=${PORT:-8080}
java -cp "$cp" server.StubServer "$port" "${DATA:-stubs/server/data.json}" &
server=$!
trap 'kill $server' EXIT
sleep 1
java -Dserver.host="http://127.0.0.1:$port" -Drobolectric.usePreinstrumentedJars=false -cp "$cp" driver.Phone "$@"
