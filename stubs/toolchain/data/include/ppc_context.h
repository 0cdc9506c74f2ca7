// The register context of the recompiled code (toolchain stand-in data).
#pragma once
#include <stdint.h>
struct PPCContext {
    uint64_t r3;
};
