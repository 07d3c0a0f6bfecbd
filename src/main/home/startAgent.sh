#!/bin/sh
# Starts the SSM agent in the background from this home folder and records its pid in ssmagent.pid
# (the file the health shell checks to know the agent is running).
cd "$(dirname "$0")" || exit 3
PATH="$PWD/bin:$PATH"
export PATH
if [ -f ssmagent.pid ] && kill -0 "$(cat ssmagent.pid)" 2>/dev/null; then
    echo "SSM Agent is already running."
    exit 0
fi
nohup java -Dssm.smbios.tables=smbios -cp 'libs/*' com.velvera.ssm.agent.SSMAgentMain -c config/agent.cfg >/dev/null 2>&1 &
echo $! > ssmagent.pid
echo "SSM Agent started."
