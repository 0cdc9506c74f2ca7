// Placeholder for the SIMD headers the toolchain's data ships (toolchain stand-in data).
#pragma once
