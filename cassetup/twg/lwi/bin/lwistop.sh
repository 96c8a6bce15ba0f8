#!/bin/sh
# Stand-in for the web runtime's stop tool: takes off the mark of the active runtime, which ends
# lwistart.sh.
cd "$(dirname "$0")/.." || exit 1
rm -f runtime/active
echo "LWI stopping"
