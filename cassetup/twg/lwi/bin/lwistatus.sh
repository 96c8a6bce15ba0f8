#!/bin/sh
# Stand-in for the web runtime's status tool: ends with 0 while the runtime is active (marked by
# lwistart.sh), else with 1.
cd "$(dirname "$0")/.." || exit 1
if [ -f runtime/active ]; then
    echo "LWI is active"
    exit 0
fi
echo "LWI is not active"
exit 1
