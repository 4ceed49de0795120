#!/usr/bin/env bash
# Starts the app as a phone would: builds it, starts the server stand-in on loopback port 8080,
# then runs the phone driver (stubs/driver/Phone.java) under Robolectric with the given steps.
# Usage: scripts/start.sh [STEP...]   e.g. scripts/start.sh idle "type:search_input=Demo" back
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/test-classes:target/classes:$(cat target/cp.txt)"
java -cp "$cp" server.StubServer 8080 stubs/server/data.json &
server=$!
trap 'kill $server' EXIT
sleep 1
java -Dserver.host=http://127.0.0.1:8080 -Drobolectric.usePreinstrumentedJars=false -cp "$cp" driver.Phone "$@"
