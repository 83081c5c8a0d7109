/* web resource of the stand-in server (cached by CacheWebViewClient) */
window.appReady = true;
