#!/bin/sh
# Stand-in for the agent manager toolkit's registration: with -amPassword <password>, records the
# toolkit's registration with the agent manager that config/AMconnection.properties names, in
# config/registration.properties.
cd "$(dirname "$0")/.." || exit 1
if [ "$1" != "-amPassword" ] || [ -z "$2" ]; then
    echo "usage: RegistrationTool -amPassword <password>"
    exit 1
fi
host=$(sed -n 's/^AgentManager\.host=//p' config/AMconnection.properties)
port=$(sed -n 's/^AgentManager\.plainPort=//p' config/AMconnection.properties)
echo "registeredWith=$host:$port" > config/registration.properties
echo "Toolkit registered with $host:$port"
