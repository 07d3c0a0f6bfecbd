#!/bin/sh
# Stops the SSM agent started by startAgent.sh and removes its pid file.
cd "$(dirname "$0")" || exit 3
if [ -f ssmagent.pid ]; then
    pid=$(cat ssmagent.pid)
    kill "$pid" 2>/dev/null
    i=0
    while kill -0 "$pid" 2>/dev/null && [ $i -lt 30 ]; do sleep 1; i=$((i + 1)); done
    rm -f ssmagent.pid
fi
echo "SSM Agent stopped."
