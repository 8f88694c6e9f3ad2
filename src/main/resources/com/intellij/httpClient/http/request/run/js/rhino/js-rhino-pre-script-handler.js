// The objects a pre-request script sees: client, request and crypto. Runs with __args filled by the script executor.

// The `client` object: global variables (read back from client.global.vars) and log.
var client = (function (globalEntries) {
  var vars = {};
  for (var i = 0; i < globalEntries.length; i++) {
    vars[String(globalEntries[i].getKey())] = String(globalEntries[i].getValue());
  }
  return {
    global: {
      vars: vars,
      set: function (name, value) { vars[String(name)] = String(value); },
      get: function (name) { return vars.hasOwnProperty(name) ? vars[name] : null; },
      isEmpty: function () { return Object.keys(vars).length === 0; },
      clear: function (name) { delete vars[name]; },
      clearAll: function () { Object.keys(vars).forEach(function (name) { delete vars[name]; }); }
    },
    log: function () { console.log.apply(console, arguments); },
    exit: function () { throw __exit; }
  };
})(__args.global);

var request = __httpRequest(__args.requestElementsProvider);

var crypto = (function (support) {
  function digest(hex) {
    return {
      toHex: function () { return hex; },
      toBase64: function () { return String(support.hexToBase64(hex, false)); },
      toUrlSafeBase64: function () { return String(support.hexToBase64(hex, true)); }
    };
  }

  function builder(finish) {
    var data = "";
    var b = {
      updateWithText: function (text) { data += String(support.textToHex(String(text))); return b; },
      updateWithHex: function (hex) { data += String(hex); return b; },
      updateWithBase64: function (base64) { data += String(support.base64ToHex(String(base64))); return b; },
      digest: function () { return digest(String(finish(data))); }
    };
    return b;
  }

  function hash(algorithm) {
    return function () { return builder(function (data) { return support.digest(algorithm, data); }); };
  }

  function hmac(algorithm) {
    return function () {
      var key = "";
      var b = builder(function (data) { return support.hmac(algorithm, key, data); });
      b.withTextSecret = function (text) { key = String(support.textToHex(String(text))); return b; };
      b.withHexSecret = function (hex) { key = String(hex); return b; };
      b.withBase64Secret = function (base64) { key = String(support.base64ToHex(String(base64))); return b; };
      return b;
    };
  }

  return {
    md5: hash("MD5"), sha1: hash("SHA-1"), sha256: hash("SHA-256"), sha384: hash("SHA-384"), sha512: hash("SHA-512"),
    hmac: {
      md5: hmac("HmacMD5"), sha1: hmac("HmacSHA1"), sha256: hmac("HmacSHA256"), sha384: hmac("HmacSHA384"), sha512: hmac("HmacSHA512")
    }
  };
})(__args.cryptoSupport);
