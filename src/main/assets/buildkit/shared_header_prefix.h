// Every function of the recompiled code; the build adds one PPC_FUNC line a function and the
// closing brace.
#pragma once
#include "ppc_config.h"
#include "ppc_context.h"
#define PPC_FUNC(x) void x(PPCContext& ctx, unsigned char* base)
#define PPC_FUNC_IMPL(x) PPC_FUNC(x)
#define PPC_WEAK_FUNC(x) __attribute__((weak)) PPC_FUNC(x)
struct PPCFuncMapping {
    unsigned long address;
    void (*function)(PPCContext& ctx, unsigned char* base);
};
extern "C" {
