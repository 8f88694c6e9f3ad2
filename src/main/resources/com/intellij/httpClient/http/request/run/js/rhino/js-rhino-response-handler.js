// The objects a response handler sees: client, request and response. Runs with __args filled by the response handler.

// The `client` object: global variables (read back from client.global.vars), log, tests and assertions.
var client = (function (globalEntries) {
  var vars = {};
  for (var i = 0; i < globalEntries.length; i++) {
    vars[String(globalEntries[i].getKey())] = String(globalEntries[i].getValue());
  }
  var tests = [];
  return {
    global: {
      vars: vars,
      set: function (name, value) { vars[String(name)] = String(value); },
      get: function (name) { return vars.hasOwnProperty(name) ? vars[name] : null; },
      isEmpty: function () { return Object.keys(vars).length === 0; },
      clear: function (name) { delete vars[name]; },
      clearAll: function () { Object.keys(vars).forEach(function (name) { delete vars[name]; }); }
    },
    tests: tests,
    test: function (name, func) { tests.push({ name: String(name), func: func, stack: new Error().stack }); },
    assert: function (condition, message) { if (!condition) throw new Error(message || "Assertion failed"); },
    log: function () { console.log.apply(console, arguments); },
    exit: function () { throw __exit; }
  };
})(__args.global);

var request = __httpRequest(__args.requestElementsProvider);

var response = (function (args) {
  var headers = [];
  for (var i = 0; i < args.headers.length; i++) {
    headers.push({ name: String(args.headers[i].getName()), value: String(args.headers[i].getValue()) });
  }

  function values(name) {
    var lowerCase = String(name).toLowerCase();
    return headers.filter(function (h) { return h.name.toLowerCase() === lowerCase; }).map(function (h) { return h.value; });
  }

  // client.exit() in a subscriber ends the handler with the client as it is.
  function exitAware(subscriber) {
    return function () {
      try {
        return subscriber.apply(this, arguments);
      }
      catch (e) {
        if (e === __exit) args.cancelable.accept(client);
        throw e;
      }
    };
  }

  function subscription(consumer) {
    return function (subscriber, onFinish) {
      consumer.accept(exitAware(subscriber), onFinish === undefined ? undefined : exitAware(onFinish));
    };
  }

  var body;
  if (args.isStreaming) {
    body = {
      onEachLine: subscription(args.linesSubscriberConsumer),
      onEachMessage: subscription(args.messagesSubscriberConsumer)
    };
  }
  else if (args.responseBody == null) {
    body = null;
  }
  else if (args.isJson) {
    try {
      body = JSON.parse(args.responseBody);
    }
    catch (e) {
      body = String(args.responseBody);
    }
  }
  else {
    body = String(args.responseBody);
  }

  return {
    status: Number(args.statusCode),
    body: body,
    headers: {
      valueOf: function (name) { var all = values(name); return all.length > 0 ? all[0] : null; },
      valuesOf: function (name) { return values(name); }
    },
    contentType: {
      mimeType: String(args.mimeType),
      charset: args.charset == null ? null : String(args.charset.name())
    }
  };
})(__args);
