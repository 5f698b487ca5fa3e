/*
 * Declares the shared object graph for the core module, adding to MetrixModuleComponent. Each
 * no-argument accessor hands out one ready-built collaborator (storage, message registries and
 * stores, couriers, device and network helpers, config, the task scheduler, the engine registry,
 * the JSON setup), so other code asks this component instead of building these objects itself. The
 * second group exposes the Android Context and app-level identity and configuration objects. The
 * one method that takes an argument works the other way: it receives an existing ParcelPosterTask
 * so the graph can supply what that task needs.
 */
package ir.dorravo.di

import android.content.Context

import ir.dorravo.AppManifest
import ir.dorravo.UserConfiguration
import ir.dorravo.UserIdProvider
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.EngineRegistry
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.messaging.message.MessageCourier
import ir.dorravo.internal.messaging.message.MessageRegistry
import ir.dorravo.internal.messaging.message.MessageStore
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.messaging.MessageRegistrar
import ir.dorravo.messaging.MessageSender
import ir.dorravo.messaging.StampRegistrar
import ir.dorravo.network.NetworkCourier
import ir.dorravo.device.AdvertisingInfoProvider
import ir.dorravo.device.DeviceInfoHelper
import ir.dorravo.device.GeoUtils
import ir.dorravo.device.NetworkInfoHelper
import ir.dorravo.device.SimInfoHelper
import ir.dorravo.tasks.ParcelPosterTask
import ir.dorravo.utils.common.ApplicationInfoHelper
import ir.dorravo.utils.common.CommonDeviceInfoHelper
import ir.dorravo.utils.common.DeviceIdHelper
import ir.dorravo.utils.common.ManifestReader

/**
 * Internal, so only this module can reach these accessors; any implementation must be able to
 * produce every type listed here.
 */
internal interface CoreComponent : MetrixModuleComponent {

    fun metrixStorage(): MetrixStorage
    fun messageRegistry(): MessageRegistry
    fun stampRegistry(): StampRegistry
    fun stampRegistrar(): StampRegistrar
    fun messageRegistrar(): MessageRegistrar
    fun messageSender(): MessageSender
    fun advertisingInfoProvider(): AdvertisingInfoProvider
    fun simInfoHelper(): SimInfoHelper
    fun networkInfoHelper(): NetworkInfoHelper
    fun coreLifecycle(): CoreLifecycle
    fun geoUtils(): GeoUtils
    fun messageCourier(): MessageCourier
    fun metrixConfig(): MetrixConfig
    fun applicationInfoHelper(): ApplicationInfoHelper
    fun engineRegistry(): EngineRegistry
    fun deviceInfoHelper(): DeviceInfoHelper
    fun manifestReader(): ManifestReader
    fun messageStore(): MessageStore
    fun networkCourier(): NetworkCourier
    fun commonDeviceInfoHelper(): CommonDeviceInfoHelper
    fun taskScheduler(): TaskScheduler

    /**
     * The Android Context and app-level objects, which rely on the running application rather than
     * on the messaging setup.
     */
    fun context(): Context
    fun deviceIdHelper(): DeviceIdHelper
    fun userIdProvider(): UserIdProvider
    fun userConfiguration(): UserConfiguration
    fun appManifest(): AppManifest
    fun metrixMoshi(): MetrixMoshi

    /**
     * Returns nothing and acts on the given task, so it must be called on each new
     * ParcelPosterTask before the task relies on its injected members.
     */
    fun inject(task: ParcelPosterTask)
}
