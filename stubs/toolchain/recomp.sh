#!/bin/sh
# Stand-in for the toolchain app's recompiler (com.recomp.toolchain, which cannot be had): reads the
# library's TOML (file_path, out_directory_path), turns the XEX2 executable it names into a small
# C++ source tree (one function over the executable's first 256 bytes, its mapping, its headers).
# Usage: recomp LIBRARY.toml PPC_CONTEXT_HEADER
toml="$1"
value() { sed -n "s/^$1 *= *\"\(.*\)\"/\1/p" "$toml" | head -n 1; }
exe=$(value file_path)
out=$(value out_directory_path)
[ -f "$exe" ] || { echo "recomp: no executable at $exe"; exit 1; }
[ "$(head -c 4 "$exe")" = XEX2 ] || { echo "recomp: $exe is not an XEX2 executable"; exit 1; }
mkdir -p "$out" || exit 1
cp "$2" "$out/ppc_context.h" || exit 1
size=$(wc -c < "$exe" | tr -d ' ')
bytes=$(od -An -v -tx1 -N 256 "$exe" | tr -s ' \n' '  ' | sed 's/^ *//; s/ *$//; s/ /, 0x/g; s/^/0x/')
printf '#pragma once\n#define PPC_IMAGE_SIZE %s\n' "$size" > "$out/ppc_config.h"
cat > "$out/ppc_recomp.0.cpp" <<END
#include "ppc_recomp_shared.h"

static const unsigned char image_head[] = { $bytes };

PPC_FUNC_IMPL(sub_82000010) {
    unsigned long sum = 0;
    for (unsigned i = 0; i < sizeof(image_head); i++) sum = sum * 31 + image_head[i];
    ctx.r3 = sum + PPC_IMAGE_SIZE;
}

PPC_FUNC_IMPL(sub_82000000) {
    sub_82000010(ctx, base);
}
END
cat > "$out/ppc_func_mapping.cpp" <<END
#include "ppc_recomp_shared.h"

PPCFuncMapping PPCFuncMappings[] = {
    { 0x82000000, sub_82000000 },
    { 0x82000010, sub_82000010 },
    { 0, 0 }
};
END
echo "recomp: $exe -> $out"
