/* Stand-in for the OAID library msaoaidsec: an empty native library, so System.loadLibrary succeeds. */
void msaoaidsec_stub(void) {}
