// What response handlers and pre-request scripts share: console, jsonPath, URLSearchParams, client.exit()
// and the builder of the `request` object. Runs once per script with __args (logSupport, jsonPathSupport, urlSearchParamsSupport).

var console = (function (logSupport) {
  function join(values) {
    var parts = [];
    for (var i = 0; i < values.length; i++) {
      var value = values[i];
      parts.push(typeof value === "string" || value instanceof java.lang.String ? String(value) : JSON.stringify(value));
    }
    return parts.join(" ");
  }

  return {
    log: function () { logSupport.log(join(arguments)); },
    error: function () { logSupport.error(join(arguments)); }
  };
})(__args.logSupport);

function __fromJava(value) {
  if (value instanceof java.lang.String) return String(value);
  if (value instanceof java.lang.Number) return Number(value);
  if (value instanceof java.lang.Boolean) return value.booleanValue();
  return value;
}

var jsonPath = (function (support) {
  return function (document, path) {
    return __fromJava(support.applyJsonPath(typeof document === "string" ? document : JSON.stringify(document), String(path)));
  };
})(__args.jsonPathSupport);

var URLSearchParams = (function (parse) {
  function URLSearchParams(query) {
    this.pairs = [];
    var parsed = parse.invoke(query == null ? "" : String(query));
    for (var i = 0; i < parsed.length; i++) this.pairs.push([String(parsed[i][0]), String(parsed[i][1])]);
  }
  URLSearchParams.prototype.getAll = function (name) {
    return this.pairs.filter(function (p) { return p[0] === String(name); }).map(function (p) { return p[1]; });
  };
  URLSearchParams.prototype.get = function (name) {
    var all = this.getAll(name);
    return all.length > 0 ? all[0] : null;
  };
  URLSearchParams.prototype.has = function (name) { return this.getAll(name).length > 0; };
  return URLSearchParams;
})(__args.urlSearchParamsSupport);

// Thrown by client.exit(): the script ends there without an error.
var __exit = {};

// The `request` object over the request's elements provider; request.variables.vars is read back after the script.
function __httpRequest(provider) {
  function text(value) { return value == null ? null : String(value); }
  function header(h) {
    return {
      name: text(h.getName()),
      getRawValue: function () { return text(h.getRawValue().getValue()); },
      tryGetSubstitutedValue: function () { return text(h.getSubstitutedValue().getValue()); }
    };
  }
  var vars = {};
  return {
    method: text(provider.getMethod()),
    variables: {
      vars: vars,
      set: function (name, value) { vars[String(name)] = String(value); },
      get: function (name) { return vars.hasOwnProperty(name) ? vars[name] : null; }
    },
    environment: { get: function (name) { return text(provider.getEnvironmentVariable(String(name))); } },
    url: {
      getRaw: function () { return text(provider.getRawUrl().getValue()); },
      tryGetSubstituted: function () { return text(provider.getSubstitutedUrl().getValue()); }
    },
    body: {
      getRaw: function () { return text(provider.getRawBody().getValue()); },
      tryGetSubstituted: function () { return text(provider.getSubstitutedBody().getValue()); }
    },
    headers: {
      all: function () {
        var all = [];
        var it = provider.getHeaders().getValue().iterator();
        while (it.hasNext()) all.push(header(it.next()));
        return all;
      },
      findByName: function (name) {
        var h = provider.getHeaders().getValue().getHeader(String(name));
        return h == null ? null : header(h);
      }
    },
    iteration: function () { return __fromJava(provider.iteration()); },
    templateValue: function (number) { return __fromJava(provider.templateValue(number)); }
  };
}
