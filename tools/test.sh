#!/usr/bin/env bash
# The one command from a clean checkout: installs the system tools of the resource step when they
# are missing (Debian's aapt, android-framework-res, unzip), then builds from clean and runs the
# tests. Extra arguments go to Maven, e.g. -Dtest=AppLauncher to start the app instead.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf target
exec mvn -B test "$@"
