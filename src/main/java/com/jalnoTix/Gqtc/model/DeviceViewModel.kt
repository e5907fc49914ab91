/*
 * Holds the state of one connected camera device as LiveData and runs its UDP link. startUdpTask
 * opens the link, registers deviceCallBack for incoming packets and starts a heartbeat loop that
 * sends every 800 ms. cancelUdpTask stops the loop, detaches the callback and closes the client.
 * Each incoming packet is parsed into battery and angle, then handled on the main thread, where it
 * updates LiveData and turns videoView through a shared ValueAnimator. The language starts from
 * the current locale and is then replaced by the value stored in the repository.
 */
package com.jalnoTix.Gqtc.model

import android.animation.ValueAnimator
import android.provider.MediaStore
import android.view.TextureView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnoTix.Gqtc.Comm.UdpComm
import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.DataStorePreferenceRepository
import com.jalnoTix.Gqtc.MainActivity
import com.jalnoTix.Gqtc.utilities.LogUtil
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.widget.IjkVideoView

/**
 * The repository supplies the stored language flow that init collects, and saveLanguage writes new
 * choices back to it.
 */
class DeviceViewModel(private val dataStorePreferenceRepository: DataStorePreferenceRepository) :
    ViewModel() {
    /**
     * deviceCallBack checks isInitialized before touching this view, but viewAnima does not, so
     * calling viewAnima before assigning it throws UninitializedPropertyAccessException.
     */
    lateinit var videoView: IjkVideoView
    /**
     * LinkedHashMap keeps keys in insertion order, and the getters return the maps themselves
     * rather than copies.
     */
    private var videoList = LinkedHashMap<String, MutableList<String>>()
    private var picList = LinkedHashMap<String, MutableList<String>>()
    /**
     * deviceCallBack sets this to true on the first packet, and nothing in this class sets it back
     * to false.
     */
    private var devicesIsConnected = MutableLiveData(false)
    private var currentType = MutableLiveData(0)
    /**
     * Signed angle taken from the first two bytes of each packet.
     */
    private var dAngle = MutableLiveData(0)
    private var record_second = MutableLiveData(0)
    /**
     * Battery level from byte 2, capped at 100 by deviceCallBack.
     */
    private var dBettery = MutableLiveData(0)
    private var status = MutableLiveData(0)

    // 是否录像中
    private var isRecording = MutableLiveData(false)
    private var textureView: TextureView? = null
    private var isLeftEar = MutableLiveData(false)
    private var isFocus = MutableLiveData(true)
    private var isWide = MutableLiveData(false)
    private var isShowLoadingDialog = MutableLiveData(false)
    private var isAutoRotate = MutableLiveData(true)
    private var videoScale = MutableLiveData(1f)
    private var isConnected = MutableLiveData(false)
    private var previewMediaUrl = MutableLiveData("")
    private var isShowImage = MutableLiveData(true)
    private var isLocked = MutableLiveData(false)
    private var isChoiceMode = MutableLiveData(false)
    private var isConnecting = MutableLiveData(false)
    /**
     * Guards startSendLivePacket against launching a second loop and is also the loop's exit
     * condition, so clearing it ends the heartbeat.
     */
    private var isStartSendHeartPacket: Boolean = false
    private var udpComm: UdpComm? = null
    /**
     * Initial range is 0 to 185, but viewAnima replaces the values before every run.
     */
    private var anima: ValueAnimator = ValueAnimator.ofFloat(0f, 185f)
    private var animaJob: Job? = null

    /**
     * Reads MainActivity.instance during construction, so that instance must already exist when
     * the ViewModel is created.
     */
    private val _language = MutableLiveData<String>(
        MainActivity.instance.resources.configuration.locale.language
    )
    private var language: LiveData<String> = _language

    private var deg_camera: MutableLiveData<Float> = MutableLiveData(0f)

    private var job: Job? = null

    /**
     * Makes sure the rotation update listener is added to anima only once, because each added
     * listener would set the rotation again on every frame.
     */
    private var isStartJob: Boolean = false
    private var preDeg: Float = 0f
    private var currDeg: Float = 0f

    // photos and videos
    private val files: MutableList<AlbumBean> = ArrayList()
    private val fileLiveData = MutableLiveData<List<AlbumBean>>()
    private val mPageSize = 100
    private val projection = arrayOf(
        "",
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.TITLE
    )

    /**
     * Runs for as long as viewModelScope lives, and each stored language it emits overwrites
     * _language.
     */
    init {
        viewModelScope.launch {
            dataStorePreferenceRepository.getLanguage.collect {
                LogUtil.e("$it")
                _language.value = it
            }
        }
    }

    fun getVideoList(): LinkedHashMap<String, MutableList<String>> {
        return videoList
    }

    fun setVideoList(videoList: LinkedHashMap<String, MutableList<String>>) {
        this.videoList = videoList
    }

    fun getPicList(): LinkedHashMap<String, MutableList<String>> {
        return picList
    }

    fun setPicList(picList: LinkedHashMap<String, MutableList<String>>) {
        this.picList = picList
    }

    fun getDevicesIsConnected(): MutableLiveData<Boolean> {
        return devicesIsConnected
    }

    /**
     * Replaces the object itself, so observers registered on the previous MutableLiveData stop
     * receiving updates, and the same holds for every setter here that takes a MutableLiveData.
     */
    fun setDevicesIsConnected(devicesIsConnected: MutableLiveData<Boolean>) {
        this.devicesIsConnected = devicesIsConnected
    }

    fun getCurrentType(): MutableLiveData<Int> {
        return currentType
    }

    fun setCurrentType(currentType: MutableLiveData<Int>) {
        this.currentType = currentType
    }

    fun getDAngle(): MutableLiveData<Int> {
        return dAngle
    }

    fun setDAngle(dAngle: MutableLiveData<Int>) {
        this.dAngle = dAngle
    }

    fun getRecord_second(): MutableLiveData<Int> {
        return record_second
    }

    fun setRecord_second(record_second: MutableLiveData<Int>) {
        this.record_second = record_second
    }

    fun getDBettery(): MutableLiveData<Int> {
        return dBettery
    }

    fun setDBettery(dBettery: MutableLiveData<Int>) {
        this.dBettery = dBettery
    }

    fun getStatus(): MutableLiveData<Int> {
        return status
    }

    fun setStatus(status: MutableLiveData<Int>) {
        this.status = status
    }

    fun isRecording(): MutableLiveData<Boolean> {
        return isRecording
    }

    fun setRecording(recording: MutableLiveData<Boolean>) {
        isRecording = recording
    }

    fun getTextureView(): TextureView? {
        return textureView
    }

    fun setTextureView(textureView: TextureView?) {
        this.textureView = textureView
    }

    fun isLeftEar(): MutableLiveData<Boolean> {
        return isLeftEar
    }

    fun setLeftEar(leftEar: MutableLiveData<Boolean>) {
        isLeftEar = leftEar
    }

    fun isFocus(): MutableLiveData<Boolean> {
        return isFocus
    }

    fun setFocus(focus: MutableLiveData<Boolean>) {
        isFocus = focus
    }

    fun isWide(): MutableLiveData<Boolean> {
        return isWide
    }

    fun setWide(wide: MutableLiveData<Boolean>) {
        isWide = wide
    }

    fun isShowLoadingDialog(): MutableLiveData<Boolean> {
        return isShowLoadingDialog
    }

    fun setShowLoadingDialog(showLoadingDialog: MutableLiveData<Boolean>) {
        isShowLoadingDialog = showLoadingDialog
    }

    fun isAutoRotate(): MutableLiveData<Boolean> {
        return isAutoRotate
    }

    fun setAutoRotate(autoRotate: MutableLiveData<Boolean>) {
        isAutoRotate = autoRotate
    }

    fun getVideoScale(): MutableLiveData<Float> {
        return videoScale
    }

    fun setVideoScale(videoScale: MutableLiveData<Float>) {
        this.videoScale = videoScale
    }

    fun isConnected(): MutableLiveData<Boolean> {
        return isConnected
    }

    fun setConnected(connected: MutableLiveData<Boolean>) {
        isConnected = connected
    }

    fun getPreviewMediaUrl(): MutableLiveData<String> {
        return previewMediaUrl
    }

    fun setPreviewMediaUrl(previewMediaUrl: MutableLiveData<String>) {
        this.previewMediaUrl = previewMediaUrl
    }

    fun isShowImage(): MutableLiveData<Boolean> {
        return isShowImage
    }

    fun setShowImage(showImage: MutableLiveData<Boolean>) {
        isShowImage = showImage
    }

    fun isLocked(): MutableLiveData<Boolean> {
        return isLocked
    }

    fun setLocked(locked: MutableLiveData<Boolean>) {
        isLocked = locked
    }

    fun isChoiceMode(): MutableLiveData<Boolean> {
        return isChoiceMode
    }

    fun setChoiceMode(choiceMode: MutableLiveData<Boolean>) {
        isChoiceMode = choiceMode
    }

    fun isConnecting(): MutableLiveData<Boolean> {
        return isConnecting
    }

    fun setConnecting(connecting: MutableLiveData<Boolean>) {
        isConnecting = connecting
    }

    fun isStartSendHeartPacket(): Boolean {
        return isStartSendHeartPacket
    }

    fun setStartSendHeartPacket(startSendHeartPacket: Boolean) {
        isStartSendHeartPacket = startSendHeartPacket
    }

    fun getUdpComm(): UdpComm? {
        return udpComm
    }

    fun setUdpComm(udpComm: UdpComm?) {
        this.udpComm = udpComm
    }

    fun getAnima(): ValueAnimator {
        return anima
    }

    fun setAnima(anima: ValueAnimator) {
        this.anima = anima
    }

    fun getAnimaJob(): Job? {
        return animaJob
    }

    fun setAnimaJob(animaJob: Job?) {
        this.animaJob = animaJob
    }

    fun getLanguage(): LiveData<String> {
        return language
    }

    /**
     * Only swaps the exposed LiveData, while init keeps writing stored values into _language, so a
     * replacement object does not get them.
     */
    fun setLanguage(language: LiveData<String>) {
        this.language = language
    }

    /**
     * Suspends until the repository write finishes, so it must be called from a coroutine.
     */
    suspend fun saveLanguage(language: String) {
        dataStorePreferenceRepository.setLanguage(language)
    }

    fun getDeg_camera(): MutableLiveData<Float> {
        return deg_camera
    }

    fun setDeg_camera(deg_camera: MutableLiveData<Float>) {
        this.deg_camera = deg_camera
    }

    fun getJob(): Job? {
        return job
    }

    fun setJob(job: Job?) {
        this.job = job
    }

    fun isStartJob(): Boolean {
        return isStartJob
    }

    fun setStartJob(startJob: Boolean) {
        isStartJob = startJob
    }

    fun getPreDeg(): Float {
        return preDeg
    }

    fun setPreDeg(preDeg: Float) {
        this.preDeg = preDeg
    }

    fun getCurrDeg(): Float {
        return currDeg
    }

    fun setCurrDeg(currDeg: Float) {
        this.currDeg = currDeg
    }

    /**
     * Cancels the heartbeat job first and then clears the callback before closing, so late packets
     * no longer reach deviceCallBack. Nulling udpComm lets startUdpTask build a new link
     * afterwards.
     */
    fun cancelUdpTask() {
        job?.cancel()
        udpComm?.callback = null
        udpComm?.closeClient()
        isStartSendHeartPacket = false
        udpComm = null
        LogUtil.e("")
    }

    fun startUdpTask() {
        // Makes repeated calls no-ops while a link exists; cancelUdpTask must run before a
        // restart.
        if (udpComm != null) {
            return
        }
        udpComm = UdpComm.getInstance(Config.SERVER_IP, Config.PROT)
        udpComm?.callback = this::deviceCallBack
        udpComm?.initSendRecvThread()
        // Clears the flag so that startSendLivePacket always launches a fresh loop for the new
        // link.
        isStartSendHeartPacket = false
        startSendLivePacket()
        LogUtil.e("")
    }

    fun sendOpenLight() {
        // Sends on the IO dispatcher to keep network work off the main thread, and does nothing if
        // no link is open.
        viewModelScope.launch(Dispatchers.IO) {
            udpComm?.send(byteArrayOf())
        }
    }

    fun sendCloseLight() {
        viewModelScope.launch(Dispatchers.IO) {
            udpComm?.send(byteArrayOf())
        }
    }

    fun rtsp_open() {
        viewModelScope.launch(Dispatchers.IO) {
            udpComm?.send(byteArrayOf())
        }
    }

    /**
     * Needs at least three bytes, because shorter input throws on the index access. Parsing
     * happens on the caller's thread, and only the state updates move to the main thread.
     */
    fun deviceCallBack(data: ByteArray) {
        // The byte is signed, so 0x78 gives 120, which is capped to 100, while 0xC8 gives -56 and
        // passes through unchanged.
        var battery = data[2].toInt()
        if (battery > 100) {
            battery = 100
        }
        // angle is a big-endian 16-bit value in the first two bytes
        val angle = data[0].toInt() shl 8 or (data[1].toInt() and 0xFF)

        // The angle worked through: bytes 0x01,0x2C give 256 + 44 = 300, and 0xFF,0x9C give -256 |
        // 156 = -100. LiveData.value and view rotation must be set on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            dBettery.value = battery
            dAngle.value = angle
            if (::videoView.isInitialized) {
                if (!isStartJob) {
                    // The listener copies each animated frame value into videoView.rotation, so
                    // the animation is what actually turns the view.
                    anima.addUpdateListener { animation ->
                        videoView.rotation = animation.animatedValue as Float
                    }
                    setStartJob(true)
                }
                if (isAutoRotate.value == true) {
                    val degree = dAngle.value!!.toFloat()
                    deg_camera.value = degree
                    // 画面平滑旋转
                    if (Math.abs(videoView.rotation - degree) < 358) {
                        // Differences below 358 go to viewAnima, which still jumps for differences
                        // above 200. Going from 10 to 90 animates, while 10 to 250 and 359 to 0
                        // jump straight to the target.
                        viewAnima(videoView.rotation, degree)
                    } else {
                        videoView.rotation = degree
                        //视频回正
                        LogUtil.e("")
                    }
                    preDeg = degree
                } else {
                    // With auto-rotate off, every packet forces the view back to 0 degrees.
                    currDeg = 0f
                    videoView.rotation = 0f
                }
            }
            // Sets the value only on the change from false, so observers are not notified again
            // for every packet.
            if (devicesIsConnected.value == false) {
                devicesIsConnected.value = true
            }
        }
    }

    fun viewAnima(from: Float, to: Float) {
        // Differences above 200 jump straight to the target instead of animating.
        if (Math.abs(from - to) > 200) {
            LogUtil.e("${Math.abs(from - to)} from $from$to")
            videoView.rotation = to
            return
        }

        // Cancels any running turn so that rapid packets never run two animations at once. Each
        // new run starts from the rotation the view currently shows.
        anima.cancel()
        anima.duration = 80
        anima.setFloatValues(from, to)
        anima.start()
    }

    fun startSendLivePacket() {
        LogUtil.e("初始化 发送心跳包 $isStartSendHeartPacket")
        if (!isStartSendHeartPacket) {
            isStartSendHeartPacket = true
            job = viewModelScope.launch(Dispatchers.IO) {
                LogUtil.e("执行发送心跳包 ${isStartSendHeartPacket()}")

                // The flag is read on every pass, so the loop exits at most one 800 ms delay after
                // it is cleared, or at once when the job is cancelled during delay.
                while (isStartSendHeartPacket()) {
                    LogUtil.e("${getUdpComm()}")
                    // udpComm is read on each pass, so sends are skipped once cancelUdpTask has
                    // set it to null.
                    udpComm?.send(byteArrayOf())
                    delay(800)
                }
            }
        }
    }

    /**
     * Returns the backing list itself, so callers add and remove album entries directly.
     */
    fun getFiles(): MutableList<AlbumBean> {
        return files
    }

    fun getFileLiveData(): MutableLiveData<List<AlbumBean>> {
        return fileLiveData
    }

    fun getMPageSize(): Int {
        return mPageSize
    }

    /**
     * Returns the array itself, so writes by callers change it for every later caller.
     */
    fun getProjection(): Array<String> {
        return projection
    }


}
