#!/bin/sh
# Stand-in for the common agent's configuration tool: points the agent at the agent manager
# (-amhost, -amport; -passwd must be given) and at its port (-port, else it keeps its own) in
# config/endpoint.properties, writes the certificate files the registration gives (records of it:
# this stand-in makes no keys) and starts the agent.
cd "$(dirname "$0")/../.." || exit 1
while [ $# -gt 0 ]; do
    case "$1" in
        -amhost) amhost=$2; shift ;;
        -amport) amport=$2; shift ;;
        -passwd) passwd=$2; shift ;;
        -port) port=$2; shift ;;
        -jport|-nport) shift ;;
    esac
    shift
done
if [ -z "$amhost" ] || [ -z "$amport" ] || [ -z "$passwd" ]; then
    echo "usage: configure -amhost <host> -amport <port> -passwd <registration password> [-port <port>] [-force]"
    exit 1
fi
port=${port:-$(sed -n 's/^ep\.port=//p' config/endpoint.properties)}
printf 'ep.port=%s\nep.am.host=%s\nep.am.port=%s\n' "${port:-9510}" "$amhost" "$amport" > config/endpoint.properties
mkdir -p cert
for file in agentKeys.jks agentTrust.jks amRevocationList.crl pwd; do
    echo "registered with the agent manager at $amhost:$amport" > cert/$file
done
echo "Agent configured for $amhost:$amport"
exec bin/endpoint.sh start
