#!/usr/bin/env bash
# Stand-in for the RPS, the programming suite on another computer: it sends the given file
# (a robot script starting "def INROP():" or the overlay's settings as an XML properties
# document) as one message to the overlay's RPS server on 127.0.0.1:30102.
# Use: stubs/rps.sh FILE
exec 3<>/dev/tcp/127.0.0.1/30102 || exit 1
cat "$1" >&3
exec 3>&-
