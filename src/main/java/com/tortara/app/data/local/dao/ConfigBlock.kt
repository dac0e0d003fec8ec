/*
 * A single function class whose integer id picks which block runs when it is invoked with one
 * untyped argument. The blocks set up HTTP client pipelines and plugins, build date-time formats
 * on a NullSerializers builder, or forward to DAO and view-model helpers. Each branch casts the
 * argument to the type it needs, so a wrong argument type for an id throws ClassCastException.
 * Blocks 25 to 28 are built as nested steps by the last branch.
 */
package com.tortara.app.data.local.dao

import androidx.compose.foundation.text.input.internal.selection.OutlinedStrings
import callbacks.CallbackHandler
import charsets.CharsetNames
import client.ClientConfig
import client.ClientInterceptor
import client.HttpClient
import client.PluginHandler
import com.tortara.app.ui.viewmodel.ContactRequestViewModel
import com.tortara.app.ui.viewmodel.HomeViewModel
import dsl.PermissionLauncher
import formats.DateFields
import formats.DateFormats
import formats.DayOfMonthDirective
import formats.FormatStep
import formats.MonthNameDirective
import formats.MonthNames
import formats.NullSerializers
import formats.OffsetFormats
import formats.Padding
import formats.TimeFields
import interceptors.BodyHandler
import interceptors.InterceptorConfig
import interceptors.InterceptorEntry
import interceptors.ResponseHandler
import pluginapi.CommonHooks
import pluginapi.PluginBuilder
import plugins.AcceptCharsetHandler
import plugins.CharsetComparator
import plugins.CharsetConfig
import plugins.ExceptionHandler
import plugins.HookHandler
import plugins.PluginHooks
import plugins.PluginLogging
import plugins.PluginProviderContext
import plugins.ResponseCharsetHandler
import plugins.ResponseValidator
import plugins.SuccessCheckHandler
import plugins.TimeoutConfig
import plugins.ValidationHandler
import request.RequestPhases
import response.ResponsePhases
import screens.ScreenTitle
import serialization.HttpClientBuilder
import app.data.sqlite.SqliteConnection
import structures.BasicFormatStructure
import text.CharsetDefaults
import kotlin.math.roundToInt

// Shared function object; the block that runs is chosen by [id].
class ConfigBlock(@JvmField val id: Int) : (Any?) -> Any? {

    /**
     * The ClientConfig argument is ignored and id 13 is used, which turns off expectSuccess on a
     * ResponseValidator and adds one validator.
     */
    constructor(config: ClientConfig) : this(13)

    /**
     * Ids 7, 8 and 11 do nothing and return Unit, id 9 tests for null, and any id outside 0 to 28,
     * including a negative one, falls into the final format-building branch.
     */
    override fun invoke(context: Any?): Any? {
        when (id) {
            0 -> return UserDao_Impl.deleteAllUsersBlock(context as SqliteConnection)
            // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 is formatted
            // from 255 and not -1.
            1 -> return OutlinedStrings.formatRadix(16, (context as Byte).toInt() and 0xff, 16, 2, "toString(...)")
            2 -> return ContactRequestViewModel.ignoreAccepted(context as String)
            3 -> return HomeViewModel.ignoreWipeResult(context as Boolean)
            4 -> return HomeViewModel.ignoreSentResult(context as Boolean)
            5 -> return HomeViewModel.ignoreReportResult(context as Boolean)
            6 -> {
                // The interceptors are added in this order: one on the request render phase, then
                // two on the response parse phase, with the PluginProviderContext registered
                // before ClientInterceptor(3, 2).
                val httpClient = context as HttpClient
                val logger = PluginLogging.logger
                val renderInterceptor = ClientInterceptor(3, 1, null)
                httpClient.requestPipeline.intercept(RequestPhases.render, renderInterceptor)
                val pluginProviderContext = PluginProviderContext(httpClient, null)
                val events2 = httpClient.responsePipeline
                val parsePhase = ResponsePhases.parse
                events2.intercept(parsePhase, pluginProviderContext)
                events2.intercept(parsePhase, ClientInterceptor(3, 2, null))
                return Unit
            }
            7 -> return Unit
            8 -> return Unit
            // Returns true only for a null argument.
            9 -> return context == null
            10 -> {
                val httpClientBuilder = context as HttpClientBuilder
                httpClientBuilder.strictMode = false
                httpClientBuilder.verbose = false
                httpClientBuilder.lenient = true
                return Unit
            }
            11 -> return Unit
            12 -> {
                val builder = context as PluginBuilder
                builder.on(PluginHooks.beforeRequest, CallbackHandler(3, null))
                builder.on(PluginHooks.afterRequest, HookHandler(2, null))
                return Unit
            }
            13 -> {
                // Block 15 later copies expectSuccess and the validator list from a
                // ResponseValidator, so the values set here become its starting state.
                val validator = context as ResponseValidator
                validator.expectSuccess = false
                validator.responseValidators.add(ValidationHandler(2, null))
                return Unit
            }
            14 -> {
                val builder = context as PluginBuilder
                val events3 = builder.client.receivePipeline
                events3.intercept(ResponsePhases.receive, ClientInterceptor(3, 3, null))
                return Unit
            }
            15 -> {
                val builder = context as PluginBuilder
                val validator = builder.pluginConfig as ResponseValidator
                // toList copies both lists now, so validators or handlers added to the config
                // after install do not reach the registered hooks.
                val validators = validator.responseValidators.toList()
                val handlers = validator.exceptionHandlers.toList()
                val expectSuccess = validator.expectSuccess
                builder.on(CommonHooks.setupRequest, SuccessCheckHandler(expectSuccess, null))
                builder.on(CommonHooks.onRequest, PluginHandler(validators, null, 2))
                // The same handler snapshot serves both exception hooks, and only the final
                // argument, 0 or 1, tells the two ExceptionHandler instances apart.
                builder.on(PluginHooks.responseException, ExceptionHandler(handlers, null, 0))
                builder.on(PluginHooks.requestException, ExceptionHandler(handlers, null, 1))
                return Unit
            }
            16 -> {
                val builder = context as PluginBuilder
                val charsetConfig = builder.pluginConfig as CharsetConfig
                // Charsets with an explicit quality are sorted with CharsetComparator(1), and the
                // charsets without one are kept separately and sorted with CharsetComparator(0).
                val withQuality = charsetConfig.charsetQuality.toList().sortedWith(CharsetComparator(1))
                val withoutQuality = charsetConfig.charsets
                    .filter { !charsetConfig.charsetQuality.containsKey(it) }
                    .sortedWith(CharsetComparator(0))
                // The header lists unweighted charsets first, then weighted ones as name;q=value,
                // separated by commas, with the comma added only after the first entry.
                val sb = StringBuilder()
                for (charset in withoutQuality) {
                    if (sb.length > 0) {
                        sb.append(",")
                    }
                    sb.append(CharsetNames.nameOf(charset))
                }
                for ((charset, quality) in withQuality) {
                    if (sb.length > 0) {
                        sb.append(",")
                    }
                    val qualityValue = quality.toDouble()
                    // A quality outside 0.0 to 1.0 fails the check with IllegalStateException
                    // while the plugin is being installed.
                    check(0.0 <= qualityValue && qualityValue <= 1.0)
                    // Quality is rounded to two decimal places.
                    val truncatedQuality = (100 * quality).roundToInt() / 100.0
                    sb.append(CharsetNames.nameOf(charset) + ";q=" + truncatedQuality)
                }
                val fallbackCharset = charsetConfig.fallbackCharset
                // When neither list has entries, the header holds only the fallback charset's
                // name.
                if (sb.length == 0) {
                    sb.append(CharsetNames.nameOf(fallbackCharset))
                }
                val header = sb.toString()
                // The request charset is the first unweighted charset, else the first weighted one
                // in sorted order, else CharsetDefaults.DEFAULT.
                val requestCharset = withoutQuality.firstOrNull()
                    ?: withQuality.firstOrNull()?.first
                    ?: CharsetDefaults.DEFAULT
                builder.on(PluginHooks.renderRequest, AcceptCharsetHandler(header, requestCharset, null))
                builder.on(CommonHooks.transformResponseBody, ResponseCharsetHandler(fallbackCharset, null))
                return Unit
            }
            17 -> {
                val builder = context as PluginBuilder
                builder.on(CommonHooks.onRequest, PluginHandler(builder, null, 3))
                return Unit
            }
            18 -> {
                val builder = context as PluginBuilder
                builder.on(PluginHooks.sendRequest, PluginHandler(builder, null, 4))
                return Unit
            }
            19 -> {
                val builder = context as PluginBuilder
                // The three timeouts are read once here, so later changes to the TimeoutConfig do
                // not affect the registered hook.
                val timeoutConfig = builder.pluginConfig as TimeoutConfig
                val requestTimeout = timeoutConfig.requestTimeout
                val connectTimeout = timeoutConfig.connectTimeout
                val socketTimeout = timeoutConfig.socketTimeout
                builder.on(
                    CommonHooks.onRequest,
                    PluginProviderContext(requestTimeout, connectTimeout, socketTimeout, null)
                )
                return Unit
            }
            20 -> {
                // The safe cast returns null for any argument that is not a ScreenTitle.
                return context as? ScreenTitle
            }
            21 -> {
                val builder = context as PluginBuilder
                val interceptorConfig = builder.pluginConfig as InterceptorConfig
                // Both response hooks get the same entries and keys objects and the same builder,
                // so they share that state.
                val entries = interceptorConfig.entries
                val keys = interceptorConfig.keys
                builder.on(CommonHooks.onResponse, ResponseHandler(null, entries, keys, builder))
                builder.on(CommonHooks.transformResponseBody, BodyHandler(null, entries, keys, builder))
                return Unit
            }
            22 -> {
                return (context as InterceptorEntry).value.toString()
            }
            23 -> {
                return context
            }
            24 -> {
                // The format is the ISO date, then steps from FormatStep 0 and 1, then
                // hour:minute:second with ':' literals, then an optional FormatStep 2 part with an
                // empty string argument, and finally FormatStep 3 and 4.
                val nullSerializers = context as NullSerializers
                nullSerializers.appendFormat(DateFormats.isoDate())
                PermissionLauncher.alternativeParsing(nullSerializers, arrayOf<(Any?) -> Any?>(FormatStep(0)), FormatStep(1))
                TimeFields.hour(nullSerializers)
                PermissionLauncher.char(nullSerializers, ':')
                TimeFields.minute(nullSerializers)
                PermissionLauncher.char(nullSerializers, ':')
                TimeFields.second(nullSerializers)
                PermissionLauncher.optional(nullSerializers, "", FormatStep(2))
                PermissionLauncher.alternativeParsing(nullSerializers, arrayOf<(Any?) -> Any?>(FormatStep(3)), FormatStep(4))
                return Unit
            }
            25 -> {
                val nullSerializers2 = context as NullSerializers
                nullSerializers2.chars("UT")
                return Unit
            }
            26 -> {
                val nullSerializers3 = context as NullSerializers
                nullSerializers3.chars("Z")
                return Unit
            }
            27 -> {
                val nullSerializers4 = context as NullSerializers
                // "GMT" is passed as the string argument, and block 28 is the nested format, so
                // the zone part can be read either way.
                PermissionLauncher.optional(nullSerializers4, "GMT", ConfigBlock(28))
                return Unit
            }
            28 -> {
                val nullSerializers5 = context as NullSerializers
                // The isoOffset format is read through .value, and its structure is added straight
                // to actualBuilder, not through the DSL helpers.
                val format = OffsetFormats.isoOffset.value
                nullSerializers5.actualBuilder.add(format.structure)
                return Unit
            }
            else -> {
                // The steps build an unpadded day of month, an abbreviated month name, a year and
                // hour:minute, separated by single spaces, with an optional FormatStep 7 part
                // after the minute.
                val nullSerializers6 = context as NullSerializers
                PermissionLauncher.alternativeParsing(nullSerializers6, arrayOf<(Any?) -> Any?>(FormatStep(5)), FormatStep(6))
                nullSerializers6.addStructure(BasicFormatStructure(DayOfMonthDirective(Padding.NONE)))
                PermissionLauncher.char(nullSerializers6, ' ')
                nullSerializers6.addStructure(BasicFormatStructure(MonthNameDirective(MonthNames.abbreviated)))
                PermissionLauncher.char(nullSerializers6, ' ')
                DateFields.year(nullSerializers6)
                PermissionLauncher.char(nullSerializers6, ' ')
                TimeFields.hour(nullSerializers6)
                PermissionLauncher.char(nullSerializers6, ':')
                TimeFields.minute(nullSerializers6)
                PermissionLauncher.optional(nullSerializers6, "", FormatStep(7))
                nullSerializers6.chars(" ")
                // The zone part offers the literals "UT" (block 25) and "Z" (block 26) as
                // alternatives, with block 27 ("GMT" or an ISO offset) as the main branch.
                PermissionLauncher.alternativeParsing(
                    nullSerializers6,
                    arrayOf<(Any?) -> Any?>(ConfigBlock(25), ConfigBlock(26)),
                    ConfigBlock(27)
                )
                return Unit
            }
        }
    }
}
