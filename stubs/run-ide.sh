#!/bin/sh
# Stand-in for the host IDE's start: starts Equinox with every bundle the build assembled (after `mvn -B verify`
# or `mvn -B package`); the host application starts the Derby Network Server on localhost:1527 and the workbench.
# Usage: stubs/run-ide.sh [workspace folder]   (needs a DISPLAY)
here=$(cd "$(dirname "$0")/.." && pwd)
target="$here/build/assembly/target"
workspace=${1:-$HOME/zaltenex-workspace}
exec java -cp "$target/launcher/launcher.jar:$target/launcher/org.eclipse.osgi.jar" com.zaltenex.launcher.Main \
	"$target/plugins" "$workspace" com.zaltenex.application "$target/jdbc"
