function jsHandler() {
  try {
//<CUSTOM_SCRIPT_PLACEHOLDER>
  }
  catch (e) {
    if (e !== __exit) throw e;
  }
  return client;
}
