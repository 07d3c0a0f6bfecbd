#!/bin/sh
# Stops the wrapper started by startAgent.sh, which stops the agent's JVM, and removes its pid file.
cd "$(dirname "$0")" || exit 3
if [ -f ssmagent.pid ]; then
    pid=$(cat ssmagent.pid)
    kill "$pid" 2>/dev/null
    i=0
    while kill -0 "$pid" 2>/dev/null && [ $i -lt 30 ]; do sleep 1; i=$((i + 1)); done
    rm -f ssmagent.pid
fi
echo "SSM Agent stopped."
