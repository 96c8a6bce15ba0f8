#!/bin/sh
# Stand-in for the agent manager toolkit's user tool: removes the -user from the agent manager's
# Authorization.xml.
cd "$(dirname "$0")/../.." || exit 1
file=eclipse/plugins/com.ibm.tivoli.cas.manager/config/Authorization.xml
while [ $# -gt 1 ]; do
    case "$1" in
        -user) user=$2 ;;
    esac
    shift 2
done
if [ -z "$user" ] || ! grep -q "id=\"$user\"" "$file"; then
    echo "No such user: $user"
    exit 1
fi
grep -v "id=\"$user\"" "$file" > "$file.new"
mv "$file.new" "$file"
echo "Removed user $user"
