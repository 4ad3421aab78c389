#!/usr/bin/env bash
# Starts the app as the Unity host stand-in does (stubs/launcher): builds it, then runs
# com.unity3d.player.UnityLauncher, which reads Unity's calls from standard input.
# DEVICE_ACCOUNT=EMAIL gives the device a Google account; DEVICE_FILES=DIR keeps the app's files there.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
exec java $(cat target/jvm.settings) -Ddevice.account="${DEVICE_ACCOUNT:-}" -Ddevice.files="${DEVICE_FILES:-}" \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.unity3d.player.UnityLauncher
