#!/bin/sh
# Starts the SSM agent as a service under the Tanuki Java Service Wrapper (wrapper-ssmagent-linux.conf), in the
# background from this home folder; the wrapper records its pid in ssmagent.pid (the file the health shell
# checks to know the agent is running).
cd "$(dirname "$0")" || exit 3
PATH="$PWD/bin:$PATH"
export PATH
if [ -f ssmagent.pid ] && kill -0 "$(cat ssmagent.pid)" 2>/dev/null; then
    echo "SSM Agent is already running."
    exit 0
fi
/usr/sbin/wrapper "$PWD/wrapper-ssmagent-linux.conf" wrapper.daemonize=TRUE >/dev/null 2>&1 || exit 1
echo "SSM Agent started."
