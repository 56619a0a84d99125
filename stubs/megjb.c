/* Stand-in for the billing SDK's native library "megjb", which MyApplication loads: the SDK is
   not rebuilt here, so this library is empty. */
