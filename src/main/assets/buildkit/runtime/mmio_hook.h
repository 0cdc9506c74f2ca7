// Included first in every compiled file of the game library: where memory-mapped I/O is hooked.
#pragma once
#define PPC_MMIO_HOOK 1
