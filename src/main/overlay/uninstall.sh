#!/bin/sh
# Uninstalls the overlay: removes the folder it is installed in (the folder of this script).
rm -rf "$(cd "$(dirname "$0")" && pwd)"
echo "Overlay removed"
