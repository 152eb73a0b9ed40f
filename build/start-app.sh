#!/usr/bin/env bash
# Starts the app the way its host does: the web stand-in on this machine, then, under Robolectric,
# RaApplication, the launcher SplashActivity and MainActivity (StartApp prints the screens reached).
set -u
cd "$(dirname "$0")/.."
port=${1:-8089}
java stubs/web/src/WebStub.java "$port" stubs/web/data &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
for i in $(seq 1 60); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.5; done
mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dixvivel.base_url="http://127.0.0.1:$port" \
  -DargLine="-Drobolectric.usePreinstrumentedJars=false -Dixvivel.base_url=http://127.0.0.1:$port" | grep -E "reached|answer|Tests run|BUILD"
