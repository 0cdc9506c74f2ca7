#!/bin/sh
# Stand-in for the toolchain app's analyser (com.recomp.toolchain, which cannot be had): checks that
# the executable is XEX2 and writes the jump-table list the recompiler reads (none are searched for).
# Usage: analyse EXECUTABLE TABLES.toml
[ "$(head -c 4 "$1")" = XEX2 ] || { echo "analyse: $1 is not an XEX2 executable"; exit 1; }
mkdir -p "$(dirname "$2")" && printf '# jump tables of %s\n' "$(basename "$1")" > "$2"
