#!/bin/sh
# Runs a command while the stand-in for the app's backend (stubs/server) is running:
#   sh stubs/server/with-server.sh <command...>
# From the repository root; the server's log is target/server.log. Exits with the command's status.
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target/server
javac -encoding UTF-8 -d target/server stubs/server/*.java || exit 1
: > target/server.log
java -Dapi.bind="${API_BIND:-127.0.0.1}" -cp target/server ApiServer > target/server.log 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null' EXIT INT TERM
i=0
until grep -q '^ready$' target/server.log; do
    if ! kill -0 "$pid" 2>/dev/null || [ "$i" -ge 30 ]; then
        echo "the API server did not start; target/server.log:" >&2
        cat target/server.log >&2
        exit 1
    fi
    i=$((i + 1))
    sleep 1
done
"$@"
status=$?
kill "$pid" 2>/dev/null
wait "$pid" 2>/dev/null
exit $status
