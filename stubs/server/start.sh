#!/bin/sh
# Starts the stand-in for the app's backend (stubs/server) alone, in the foreground:
#   sh stubs/server/start.sh
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target/server
javac -encoding UTF-8 -d target/server stubs/server/*.java || exit 1
exec java -Dapi.bind="${API_BIND:-127.0.0.1}" -cp target/server ApiServer
