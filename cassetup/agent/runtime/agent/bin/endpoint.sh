#!/bin/sh
# Stand-in for the common agent's start and stop tool: a started agent advertises itself over SLP
# in config/slp.reg ("<service URL> <attributes>", at this machine's name and its port ep.port),
# managed once config/endpoint.properties names an agent manager; a stopped one does not.
cd "$(dirname "$0")/.." || exit 1
case "$1" in
    start)
        port=$(sed -n 's/^ep\.port=//p' config/endpoint.properties)
        managed=false
        if grep -q '^ep\.am\.host=' config/endpoint.properties; then
            managed=true
        fi
        echo "service:management-software.IBM:usma://$(uname -n):${port:-9510} (port=${port:-9510}),(managed=$managed)" > config/slp.reg
        echo "Agent started" ;;
    stop)
        rm -f config/slp.reg
        echo "Agent stopped" ;;
    *)
        echo "usage: endpoint start|stop"
        exit 1 ;;
esac
