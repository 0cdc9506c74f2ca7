#!/bin/sh
# Stand-in for the toolchain app's LLVM driver (com.recomp.toolchain, which cannot be had): "cc"
# compiles with this machine's GCC C++ compiler, "ld" links with this machine's linker.
tool="$1"
shift
case "$tool" in
    cc) exec g++ "$@" ;;
    ld) exec ld "$@" ;;
esac
echo "llvm: unknown tool $tool"
exit 1
