/*
 * Defines the built-in dynamic variables that HTTP requests can reference and resolves a variable
 * expression to its string value. An application service builds one
 * HttpClientDynamicVariablesCollection holding fixed generators (UUIDs, timestamps, random numbers
 * and strings), one variable per public String-returning, argument-less method of each javafaker
 * section, and one `env.` variable per process environment entry. A lazily declared block is
 * filled by every registered DynamicVariablesProvider, and adding or removing a provider rebuilds
 * the collection. computeDynamicVariable looks a name up, rejects arguments given to non-function
 * values, and invokes the matching SimpleValue, ProjectAwareValue or FunctionValue, while every
 * random value is drawn from HttpClientDynamicVariablesRandomProvider.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.github.javafaker.Address
import com.github.javafaker.Ancient
import com.github.javafaker.Beer
import com.github.javafaker.Book
import com.github.javafaker.Bool
import com.github.javafaker.Business
import com.github.javafaker.ChuckNorris
import com.github.javafaker.Code
import com.github.javafaker.Color
import com.github.javafaker.Commerce
import com.github.javafaker.Company
import com.github.javafaker.Crypto
import com.github.javafaker.DateAndTime
import com.github.javafaker.Educator
import com.github.javafaker.Faker
import com.github.javafaker.Finance
import com.github.javafaker.Hacker
import com.github.javafaker.IdNumber
import com.github.javafaker.Internet
import com.github.javafaker.Lorem
import com.github.javafaker.Name
import com.github.javafaker.Options
import com.github.javafaker.PhoneNumber
import com.github.javafaker.Shakespeare
import com.github.javafaker.Superhero
import com.github.javafaker.Team
import com.github.javafaker.University
import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.Parameter
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableExpr
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.util.EnvironmentUtil
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.asKotlinRandom
import kotlin.random.nextInt
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KVisibility
import kotlin.streams.asSequence
import org.jetbrains.annotations.ApiStatus

private val lowercaseLetters = ('a'..'z').toList()
/**
 * 52 characters: a to z followed by A to Z.
 */
internal val letters = lowercaseLetters + ('A'..'Z')
/**
 * 63 characters: the 52 letters, the ten digits and an underscore.
 */
internal val lettersAndDigits = letters + ('0'..'9') + '_'
private val domains = listOf("com", "org", "nl", "cz", "de", "io", "cy", "us", "uk", "cn", "it")
/**
 * 16 characters: 0 to 9 then A to F, so index 0 is '0'.
 */
private val hexadecimal = ('0'..'9').toList() + ('A'..'F')
/**
 * Inclusive ranges used by nextInt(range) in randomEmail: user names of 5 to 20 characters and
 * host names of 3 to 7 characters.
 */
private val userNameLength = 5..20
private val hostNameLength = 3..7

/**
 * Precondition: the value must be ParameterValue.Integer, and any other variant fails the cast.
 */
inline fun HttpClientDynamicVariableValue.ParameterValue.asKInteger() =
  (this as HttpClientDynamicVariableValue.ParameterValue.Integer).value

/**
 * Widens an Integer so float parameters also accept whole numbers (3 becomes 3.0), while a Str
 * value throws through error().
 */
inline fun HttpClientDynamicVariableValue.ParameterValue.asKFloat() : Float =
  when(this) {
    is HttpClientDynamicVariableValue.ParameterValue.Float -> this.value
    is HttpClientDynamicVariableValue.ParameterValue.Integer -> this.value.toFloat()
    is HttpClientDynamicVariableValue.ParameterValue.Str -> error("Tried to get $this as Float")
  }

internal fun randomEmail(): String {
  val random = HttpClientDynamicVariablesRandomProvider.random.asKotlinRandom()
  val domain = domains.random(random)
  // The local shadows the file-level range, but its initializer still reads the range because a
  // local is not in scope inside its own initializer.
  val userNameLength = random.nextInt(userNameLength)
  val hostNameLength = random.nextInt(hostNameLength)
  val userName = chooseNTimes(lettersAndDigits, userNameLength).collectString()
  val hostName = chooseNTimes(letters, hostNameLength).collectString()
  return "$userName@$hostName.$domain"
}

/**
 * Returns exactly length characters when length is at least 1; for 0 or less it still returns the
 * single leading character.
 */
internal fun randomHexadecimal(length: Int): String {
  val builder = StringBuilder()
  // The bound is exclusive, so the index is 1 to 15 and the first character is one of 1 to 9 or A
  // to F.
  builder.append(hexadecimal[HttpClientDynamicVariablesRandomProvider.random.nextInt(1, hexadecimal.size)])  // do not allow 0 as first character
  if (length > 1) {
    for (c in chooseNTimes(hexadecimal, length - 1)) builder.append(c)
  }
  return builder.toString()
}

/**
 * Draws n independent indexes in [0, list.size) and maps them to elements, so repeats are allowed.
 * An empty list gives origin equal to bound, which ints rejects.
 */
internal fun <T> chooseNTimes(list: List<T>, n: Int): Sequence<T> =
  HttpClientDynamicVariablesRandomProvider.random.ints(0, list.size)
                                                .asSequence()
                                                .take(n)
                                                .map { list[it] }

/**
 * Joins the characters with no separator.
 */
internal fun Sequence<Char>.collectString() = this.joinToString("") { it.toString() }

@Service
class HttpClientDynamicVariables : Disposable {
  /**
   * A single Faker whose section objects back every random.<section>.<method> variable.
   */
  private val facker = Faker()

  /**
   * Names the variable after the runtime class of the section object with its first letter
   * lowercased, so a DateAndTime object and method birthday give random.dateAndTime.birthday. The
   * method is called through reflection on each read, and simpleName is non-null-asserted.
   */
  private fun HttpClientDynamicVariablesCollection.FullVariableBuilder.dynamicVariableFromFakerMethod(obj: Any, function: KFunction<String>) {
    val simpleName = obj::class.simpleName!!
    val mangledFirstCharName = simpleName.mapIndexed { i, c -> if (i == 0) c.lowercaseChar() else c }.joinToString("")
    computedAs("random.${mangledFirstCharName}.${function.name}",
               HttpClientDynamicVariableValue.SimpleValue {
                 function.call(obj)
               })
  }

  /**
   * Built once per service instance. The builder lambda registers the variables below by name, in
   * order.
   */
  val variablesCollection: HttpClientDynamicVariablesCollection = HttpClientDynamicVariablesCollection {
    computedAs("uuid", HttpClientDynamicVariableValue.SimpleValue { UUID.randomUUID().toString() })
    // Whole seconds since the epoch as a decimal string, while isoTimestamp formats the current
    // UTC time with ISO_INSTANT.
    computedAs("timestamp", HttpClientDynamicVariableValue.SimpleValue { "${Instant.now().epochSecond}" })
    computedAs("isoTimestamp", HttpClientDynamicVariableValue.SimpleValue { ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT) })
    // The bound is exclusive, so the result lies in 0 to 1000 inclusive.
    computedAs("randomInt", HttpClientDynamicVariableValue.SimpleValue { HttpClientDynamicVariablesRandomProvider.random.nextInt(0, 1000 + 1).toString() })
    computedAs("random.alphanumeric", HttpClientDynamicVariableValue.FunctionValue(
      arrayOf(Parameter("length", HttpClientDynamicVariableValue.ParameterType.INTEGER))) { _, params ->
      val length = params.single().asKInteger()
      chooseNTimes(lettersAndDigits, length).collectString()
    })
    computedAs("random.alphabetic", HttpClientDynamicVariableValue.FunctionValue(
      arrayOf(Parameter("length", HttpClientDynamicVariableValue.ParameterType.INTEGER))) { _, params ->
      val length = params.single().asKInteger()
      chooseNTimes(letters, length).collectString()
    })

    // Empty or inverted ranges fall back to a fixed value
    computedAs("random.integer", HttpClientDynamicVariableValue.FunctionValue.build {
      // With both bounds, nextInt excludes to, so (1, 5) yields 1 to 4, while (5, 5) or (7, 5)
      // return the fixed "42".
      overloading(arrayOf(Parameter("from", HttpClientDynamicVariableValue.ParameterType.INTEGER),
                          Parameter("to", HttpClientDynamicVariableValue.ParameterType.INTEGER))) { _, (from, to) ->
        val asktart = from.asKInteger()
        val askend = to.asKInteger()
        if (asktart >= askend) "42"
        else HttpClientDynamicVariablesRandomProvider.random.nextInt(asktart, askend).toString()
      }
      // One argument is an exclusive upper bound from 0, so to = 10 yields 0 to 9 and to <= 0
      // returns "42".
      overloading(arrayOf(Parameter("to", HttpClientDynamicVariableValue.ParameterType.INTEGER))) { _, (to) ->
        val askend = to.asKInteger()
        if (askend <= 0) "42"
        else HttpClientDynamicVariablesRandomProvider.random.nextInt(0, askend).toString()
      }
      // With no arguments it uses the same 0 to 1000 inclusive range as randomInt.
      overloading(emptyArray()) { _, _ ->
        HttpClientDynamicVariablesRandomProvider.random.nextInt(0, 1000 + 1).toString()
      }
    })
    computedAs("random.float", HttpClientDynamicVariableValue.FunctionValue.build {
      overloading(arrayOf(Parameter("from", HttpClientDynamicVariableValue.ParameterType.FLOAT),
                          Parameter("to", HttpClientDynamicVariableValue.ParameterType.FLOAT))) { _, (from, to) ->
        val askStart = from.asKFloat()
        val askEnd = to.asKFloat()
        // A range narrower than 1e-6, or an inverted one, returns "42.0": for (1.0, 1.0000001),
        // 1.0000001 < 1.000001 holds, so the fallback is taken.
        if (askEnd < askStart + 1e-6) "42.0"
        else HttpClientDynamicVariablesRandomProvider.random.nextFloat(askStart, askEnd).toString()
      }
      overloading(arrayOf(Parameter("to", HttpClientDynamicVariableValue.ParameterType.FLOAT))) { _, params ->
        val askEnd = params.single().asKFloat()
        if (askEnd < 1e-6) "42.0"
        else HttpClientDynamicVariablesRandomProvider.random.nextFloat(0F, askEnd).toString()
      }
      // With no arguments it gives a float in [0, 1000).
      overloading(emptyArray()) { _, _ ->
        HttpClientDynamicVariablesRandomProvider.random.nextFloat(0F, 1000F).toString()
      }
    })

    computedAs("random.uuid", HttpClientDynamicVariableValue.SimpleValue { UUID.randomUUID().toString() })
    // A function reference, so randomEmail runs afresh on each read.
    computedAs("random.email", HttpClientDynamicVariableValue.SimpleValue(::randomEmail))
    computedAs("random.hexadecimal", HttpClientDynamicVariableValue.FunctionValue(
      arrayOf(Parameter("length", HttpClientDynamicVariableValue.ParameterType.INTEGER))) { _, params ->
      val length = params.single().asKInteger()
      randomHexadecimal(length)
    })

    // The KFunction type argument is erased at runtime, so filterIsInstance keeps any function and
    // the return-type check below limits matches to String. parameters.size == 1 counts only the
    // instance receiver, so only methods without arguments are registered.
    fun HttpClientDynamicVariablesCollection.FullVariableBuilder.fakerVariableExtractor(kClass: KClass<out Any>,
                                                                                        obj: Any) {
      kClass.members.filterIsInstance<KFunction<String>>()
        .filter {
          it.visibility == KVisibility.PUBLIC &&
          it.parameters.size == 1 &&
          it.returnType.classifier == String::class &&
          it.name != "toString"
        }.forEach {
          dynamicVariableFromFakerMethod(obj, it)
        }
    }

    // Each call pairs the class to reflect on with the Faker section instance whose methods are
    // invoked, and the call order sets the registration order.
    fakerVariableExtractor(Address::class, facker.address())
    fakerVariableExtractor(Ancient::class, facker.ancient())
    fakerVariableExtractor(Beer::class, facker.beer())
    fakerVariableExtractor(Bool::class, facker.bool())
    fakerVariableExtractor(Book::class, facker.book())
    fakerVariableExtractor(Business::class, facker.business())
    fakerVariableExtractor(ChuckNorris::class, facker.chuckNorris())
    fakerVariableExtractor(Code::class, facker.code())
    fakerVariableExtractor(Color::class, facker.color())
    fakerVariableExtractor(Commerce::class, facker.commerce())
    fakerVariableExtractor(Company::class, facker.company())
    fakerVariableExtractor(Crypto::class, facker.crypto())
    fakerVariableExtractor(DateAndTime::class, facker.date())
    fakerVariableExtractor(Educator::class, facker.educator())
    fakerVariableExtractor(Finance::class, facker.finance())
    fakerVariableExtractor(Hacker::class, facker.hacker())
    fakerVariableExtractor(IdNumber::class, facker.idNumber())
    fakerVariableExtractor(Internet::class, facker.internet())
    fakerVariableExtractor(Lorem::class, facker.lorem())
    fakerVariableExtractor(Name::class, facker.name())
    // Fully qualified because an unqualified Number would resolve to kotlin.Number.
    fakerVariableExtractor(com.github.javafaker.Number::class, facker.number())
    fakerVariableExtractor(Options::class, facker.options())
    fakerVariableExtractor(PhoneNumber::class, facker.phoneNumber())
    fakerVariableExtractor(Shakespeare::class, facker.shakespeare())
    fakerVariableExtractor(Superhero::class, facker.superhero())
    fakerVariableExtractor(Team::class, facker.team())
    fakerVariableExtractor(University::class, facker.university())

    // One env.<NAME> variable per entry present when this block runs, and each returns the value
    // captured from its map entry.
    for (e in EnvironmentUtil.getEnvironmentMap()) {
      computedAs("env.${e.key}", HttpClientDynamicVariableValue.SimpleValue { e.value!! })
    }

    // API extension point
    lazyDeclaredVariables {
      // Runs inside lazyDeclaredVariables, so the provider list is read when the collection
      // evaluates this block. Each provider adds its variables through the builder receiver.
      for (provider in EP_NAME.extensionList) {
        with(provider) { provideDynamicVariables() }
      }
    }
  }


  companion object {
    @JvmStatic
    fun getInstance(): HttpClientDynamicVariables = service()

    /**
     * The init listener rebuilds the collection whenever extensions of this point change.
     */
    @ApiStatus.Internal
    @IntellijInternalApi
    val EP_NAME: ExtensionPointName<DynamicVariablesProvider> = ExtensionPointName.create<DynamicVariablesProvider>("com.intellij.httpClient.dynamicVariablesProvider")

    /**
     * True for any name HttpRequestPlaceholderUtil treats as a placeholder, even when it is
     * unregistered; otherwise true only for a registered name.
     */
    fun hasDynamicVariable(name: String?): Boolean =
      HttpRequestPlaceholderUtil.isPlaceholder(name) || getInstance().variablesCollection.findByName(name) != null

    private fun resolveDynamicVariable(variableExpr: HttpDynamicVariableExpr): HttpClientDynamicVariableValue? {
      val variablesCollection = getInstance().variablesCollection
      // The lookup key is the text of the expression's reference, and a missing reference passes
      // null to findByName.
      val description = variablesCollection.findByName(variableExpr.dynamicVariableReference?.text)
      return description?.value
    }

    @JvmStatic
    fun computeDynamicVariable(environment: HttpRequestExecutionEnvironment, invalidVariableAware: Boolean, variableExpr: HttpDynamicVariableExpr): String? {
      val resolved = resolveDynamicVariable(variableExpr) ?: return null
      val args = variableExpr.dynamicVariableArgs
      // Arguments on a SimpleValue or ProjectAwareValue leave the expression unresolved instead of
      // being ignored.
      if (args != null && resolved !is HttpClientDynamicVariableValue.FunctionValue) {
        return null
      }
      return when (resolved) {
        is HttpClientDynamicVariableValue.SimpleValue -> resolved.invoke()
        is HttpClientDynamicVariableValue.ProjectAwareValue -> resolved.invoke(variableExpr.project)
        is HttpClientDynamicVariableValue.FunctionValue -> {
          // The context hands the environment, the invalidVariableAware flag and the project to
          // the function body, as the auth.token provider reads them.
          val context = HttpClientDynamicVariableValue.FunctionValue.FunctionContext(environment, invalidVariableAware, variableExpr.project)
          val res = resolved.execute(context, args)
          (res as? HttpClientDynamicVariableValue.FunctionValue.Result.Success)?.result
        }
      }
    }
  }

  override fun dispose() {
  }

  /**
   * Placed after variablesCollection, so the property is already initialized when the listener can
   * first call rebuild.
   */
  init {
    EP_NAME.addExtensionPointListener(object : ExtensionPointListener<DynamicVariablesProvider> {
      override fun extensionAdded(extension: DynamicVariablesProvider, pluginDescriptor: PluginDescriptor) {
        variablesCollection.rebuild()
      }

      override fun extensionRemoved(extension: DynamicVariablesProvider, pluginDescriptor: PluginDescriptor) {
        variablesCollection.rebuild()
      }
    })
  }

  /**
   * Implementations add variables through a VariableBuilder receiver and are invoked from the
   * lazyDeclaredVariables block.
   */
  interface DynamicVariablesProvider {
    fun HttpClientDynamicVariablesCollection.VariableBuilder.provideDynamicVariables()
  }
}
