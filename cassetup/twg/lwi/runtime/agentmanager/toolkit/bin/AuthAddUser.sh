#!/bin/sh
# Stand-in for the agent manager toolkit's user tool: adds the -user with its -authType to the
# agent manager's Authorization.xml (the passwords are not kept).
cd "$(dirname "$0")/../.." || exit 1
file=eclipse/plugins/com.ibm.tivoli.cas.manager/config/Authorization.xml
while [ $# -gt 1 ]; do
    case "$1" in
        -user) user=$2 ;;
        -authType) type=$2 ;;
    esac
    shift 2
done
if [ -z "$user" ] || grep -q "id=\"$user\"" "$file"; then
    echo "No user, or the user is there: $user"
    exit 1
fi
grep -v '</authorization>' "$file" > "$file.new"
echo "  <user id=\"$user\" authType=\"$type\"/>" >> "$file.new"
echo '</authorization>' >> "$file.new"
mv "$file.new" "$file"
echo "Added user $user"
