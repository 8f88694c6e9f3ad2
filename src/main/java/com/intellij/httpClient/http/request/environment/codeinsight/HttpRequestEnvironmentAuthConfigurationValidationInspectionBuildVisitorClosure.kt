/*
 * Visits JSON properties of an environment file and reports auth-configuration problems. A
 * property accepted by isSecurityProperty in a private file is reported with a
 * MoveSecurityToPublicFile fix, and nothing else is checked for it. For an auth property whose
 * value is an object with a string "Type", the required keys depend on the type. OAuth2 needs
 * "Grant Type" and then the keys for that grant, while Mock needs "Token". All keys missing for
 * one check are reported together on the auth object, with an AddMissingPropertyFix that inserts
 * them as string properties.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.auth.AuthType
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName
import com.intellij.json.JsonBundle
import com.intellij.json.psi.JsonElementVisitor
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.jetbrains.jsonSchema.impl.JsonOriginalPsiWalker
import com.jetbrains.jsonSchema.impl.JsonSchemaType
import com.jetbrains.jsonSchema.impl.JsonValidationError
import com.jetbrains.jsonSchema.impl.fixes.AddMissingPropertyFix

class HttpRequestEnvironmentAuthConfigurationValidationInspectionBuildVisitorClosure(
  private val isPrivate: Boolean,
  private val holder: ProblemsHolder,
) : JsonElementVisitor() {
  override fun visitProperty(o: JsonProperty) {
    // The early return means a security property in a private file is never also validated as an
    // auth property.
    if (isSecurityProperty(o) && isPrivate) {
      holder.registerProblem(o,
                             RestClientBundle.message("http.client.auth.config.validation.auth.in.private.intention.message"),
                             MoveSecurityToPublicFile(o))
      return
    }
    if (isAuthProperty(o)) {
      // A non-object value, a missing "Type" or a non-string "Type" ends the check without a
      // report.
      val authConfig = o.value as? JsonObject ?: return
      val authType = (authConfig.findProperty("Type")?.value as? JsonStringLiteral)?.value
                     ?: return
      // getByName returns null for an unrecognised type name, which is handled by the null branch
      // below.
      when (AuthType.getByName(authType)) {
        AuthType.OAUTH2 -> {
          // A missing "Grant Type" is reported on its own and the check stops, because the other
          // required keys depend on its value.
          val grantTypeProp = authConfig.findProperty("Grant Type") ?: run {
            val message = JsonBundle.message("schema.validation.missing.required.property.or.properties",
                                             JsonBundle.message("schema.validation.property", "'Grant Type'"))

            holder.registerProblem(authConfig,
                                   message,
                                   AddMissingPropertyFix(
                                     JsonValidationError.MissingMultiplePropsIssueData(listOf(
                                       JsonValidationError.MissingPropertyIssueData(
                                         "Grant Type",
                                         JsonSchemaType._string,
                                         "",
                                         5
                                         ),
                                       )),
                                     JsonOriginalPsiWalker.INSTANCE.getSyntaxAdapter(holder.project)
                                   ))
            return
          }

          // A grant type that is present but not a string, such as a number, stops the check
          // silently.
          val grantTypeString = (grantTypeProp.value as? JsonStringLiteral)?.value ?: return

          // The list starts as every key the grant requires and is filtered down to the missing
          // ones afterwards. "Client ID" is required for every recognised grant.
          val missingProperties = mutableListOf<String>()
          missingProperties.add("Client ID")
          when (GrantTypeName.fromName(grantTypeString)) {
            GrantTypeName.AUTHORIZATION_CODE -> {
              missingProperties.add("Auth URL")
              missingProperties.add("Token URL")
            }
            GrantTypeName.CLIENT_CREDENTIALS -> {
              missingProperties.add("Client Secret")
            }
            GrantTypeName.IMPLICIT -> {
              missingProperties.add("Auth URL")
            }
            GrantTypeName.USERNAME_PASSWORD -> {
              missingProperties.add("Username")
              missingProperties.add("Password")
              missingProperties.add("Token URL")
            }
            GrantTypeName.DEVICE_AUTHORIZATION -> {
              missingProperties.add("Device Auth URL")
              missingProperties.add("Token URL")
            }
            // An unrecognised grant name yields no report.
            null -> return
          }

          // Presence alone counts, so a key with any value type, even null, is treated as
          // supplied.
          val missingPropsForCurrentType = missingProperties.filter {
            authConfig.findProperty(it) == null
          }

          // For example, with client credentials and only "Client ID" present, ["Client ID",
          // "Client Secret"] filters to ["Client Secret"].
          if (missingPropsForCurrentType.isEmpty()) return
          val message = JsonBundle.message(
            "schema.validation.missing.required.property.or.properties",
            when (missingPropsForCurrentType.size) {
              // One missing key uses the singular message, as in 'Client Secret'. Several use the
              // plural form, for example 'Token URL', 'Password' joined by ", ".
              1 -> JsonBundle.message("schema.validation.property", "'${missingPropsForCurrentType[0]}'")
              else -> JsonBundle.message("schema.validation.properties", missingPropsForCurrentType.joinToString(", ") { "'$it'" })
            }
          )
          // A single problem carries one fix that adds every missing key at once.
          holder.registerProblem(authConfig,
                                 message,
                                 AddMissingPropertyFix(
                                   JsonValidationError.MissingMultiplePropsIssueData(missingPropsForCurrentType.map {
                                     JsonValidationError.MissingPropertyIssueData(
                                       it,
                                       JsonSchemaType._string,
                                       "",
                                       0
                                       )
                                   }),
                                   JsonOriginalPsiWalker.INSTANCE.getSyntaxAdapter(holder.project)
                                 ))
        }
        // Mock configurations are reported only when "Token" is absent.
        AuthType.MOCK -> {
          authConfig.findProperty("Token") ?: run {
            val message = JsonBundle.message("schema.validation.missing.required.property.or.properties",
                                             JsonBundle.message("schema.validation.property", "'Token'"))

            holder.registerProblem(authConfig,
                                   message,
                                   AddMissingPropertyFix(
                                     JsonValidationError.MissingMultiplePropsIssueData(listOf(
                                       JsonValidationError.MissingPropertyIssueData(
                                         "Token",
                                         JsonSchemaType._string,
                                         "",
                                         0
                                         ),
                                       )),
                                     JsonOriginalPsiWalker.INSTANCE.getSyntaxAdapter(holder.project)
                                   ))
          }
        }
        // Unknown auth types are not validated here.
        null -> return
      }
    }
  }
}
