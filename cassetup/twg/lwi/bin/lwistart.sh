#!/bin/sh
# Stand-in for the web runtime's start tool: marks the runtime active (runtime/active holds the
# profile it was started with) and runs until lwistop.sh takes the mark off.
cd "$(dirname "$0")/.." || exit 1
echo "$1" > runtime/active
echo "LWI started: $1"
while [ -f runtime/active ]; do
    sleep 1
done
echo "LWI stopped"
