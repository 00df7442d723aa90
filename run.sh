#!/usr/bin/env bash
# Starts the overlay: lays out the overlay folder (GUIOverlay.RELATIVE_PATH_OVERLAY) with its
# images/, videos/, data/ and uninstall.sh, puts it on the class path beside the jar and runs
# logic.Main [x y]. Where no robot controller answers on 127.0.0.1:30003, the controller
# stand-in (stubs/RobotController.java) is started first and stopped when the overlay ends.
set -e
cd "$(dirname "$0")"
overlay=/root/Nexorbit_Overlay
[ -f target/overlay.jar ] || mvn -B -q package -DskipTests
mkdir -p "$overlay/images" "$overlay/videos" "$overlay/data"
cp src/main/overlay/uninstall.sh "$overlay/"
if ! (exec 3<>/dev/tcp/127.0.0.1/30003) 2>/dev/null; then
	java stubs/RobotController.java &
	controller=$!
	trap 'kill $controller' EXIT
	until (exec 3<>/dev/tcp/127.0.0.1/30003) 2>/dev/null; do sleep 0.2; done
fi
java -cp "target/overlay.jar:target/lib/*:$overlay/" logic.Main "$@"
