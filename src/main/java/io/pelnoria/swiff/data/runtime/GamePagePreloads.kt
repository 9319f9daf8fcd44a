package io.pelnoria.swiff.data.runtime

/**
 * Page scripts that route Newgrounds requests through the service's proxy and follow the
 * parent page's pause and volume messages.
 */
internal object GamePagePreloads {
    fun scripts(serviceBase: String): String {
        // Backslashes are escaped before quotes so each quote's new escape is not doubled. a'b
        // becomes a\'b inside the JavaScript string.
        val base = serviceBase.replace("\\", "\\\\").replace("'", "\\'")
        // Requests to the listed hosts or their subdomains go to base + "/proxy?url=" with the
        // full URL encoded, a Request keeping its method, headers and body. Other requests pass
        // through unchanged. While paused, animation-frame
        // callbacks are held and requested again on resume. Audio data is copied before decoding
        // because decoding detaches the buffer. A failed decode yields a one-sample silent buffer
        // so the game keeps running. Only messages from the parent window are obeyed.
        return """<script>(function(){const b='$base';const allowed=h=>/(^|\.)(newgrounds\.com|newgrounds\.io|ngads\.com|ngfiles\.com|ungrounded\.net)${'$'}/.test(h);const rewrite=v=>{try{const u=new URL(v,location.href);return allowed(u.hostname)?b+'/proxy?url='+encodeURIComponent(u.href):v}catch(e){return v}};const f=window.fetch;window.fetch=(v,o)=>{const r=v instanceof Request;const u=r?v.url:String(v);const w=rewrite(u);return f.call(window,w===u?v:r?new Request(w,v):w,o)};const open=XMLHttpRequest.prototype.open;XMLHttpRequest.prototype.open=function(m,u){arguments[1]=rewrite(u);return open.apply(this,arguments)};let paused=false;const nativeRaf=requestAnimationFrame.bind(window);const nativeCancel=cancelAnimationFrame.bind(window);const queuedFrames=new Map;window.requestAnimationFrame=callback=>{let id;id=nativeRaf(time=>{if(paused)queuedFrames.set(id,callback);else callback(time)});return id};window.cancelAnimationFrame=id=>{queuedFrames.delete(id);nativeCancel(id)};const contexts=new Set;const patched=new Set;for(const name of ['AudioContext','webkitAudioContext']){const Base=window[name];if(Base){if(!patched.has(Base.prototype)){patched.add(Base.prototype);const decode=Base.prototype.decodeAudioData;Base.prototype.decodeAudioData=function(data,...args){const copy=data.slice(0);if(typeof args[0]==='function'){const success=args[0];return decode.call(this,copy,success,()=>success.call(this,this.createBuffer(1,1,this.sampleRate)))}return decode.call(this,copy).catch(()=>this.createBuffer(1,1,this.sampleRate))}}window[name]=new Proxy(Base,{construct(Target,args){const context=Reflect.construct(Target,args);contexts.add(context);return context}})}}const pausedMedia=new WeakSet;addEventListener('message',event=>{if(event.source!==parent)return;if(event.data?.type==='swiff-pause'){paused=!!event.data.value;if(!paused){const frames=Array.from(queuedFrames.values());queuedFrames.clear();for(const callback of frames)requestAnimationFrame(callback)}for(const context of contexts){if(context.state!=='closed'){const action=paused?context.suspend():context.resume();action?.catch(()=>{})}}for(const media of document.querySelectorAll('audio,video')){if(paused&&!media.paused){pausedMedia.add(media);media.pause()}else if(!paused&&pausedMedia.has(media)){pausedMedia.delete(media);media.play().catch(()=>{})}}}else if(event.data?.type==='swiff-volume'){for(const media of document.querySelectorAll('audio,video'))media.volume=event.data.value}})})()</script>$AudioPause"""
    }

    /**
     * This script is appended after the first one, so it wraps the already wrapped AudioContext.
     * While locked, resume() and play() do nothing, and play() marks its element to start again on
     * unlock. Each element's muted state is saved on lock and restored on unlock.
     */
    private const val AudioPause =
        "<script>(function(){let locked=false;const contexts=new Set;const suspended=new WeakSet;const mediaPaused=new WeakSet;const mediaMuted=new WeakMap;for(const name of ['AudioContext','webkitAudioContext']){const Base=window[name];if(!Base)continue;const nativeResume=Base.prototype.resume;Base.prototype.resume=function(){return locked?Promise.resolve():nativeResume.call(this)};window[name]=new Proxy(Base,{construct(Target,args){const context=Reflect.construct(Target,args);contexts.add(context);return context}})}const nativePlay=HTMLMediaElement.prototype.play;HTMLMediaElement.prototype.play=function(){if(locked){mediaPaused.add(this);return Promise.resolve()}return nativePlay.call(this)};addEventListener('message',event=>{if(event.source!==parent||event.data?.type!=='swiff-pause')return;locked=!!event.data.value;for(const context of contexts){if(context.state==='closed')continue;if(locked&&context.state==='running'){suspended.add(context);context.suspend().catch(()=>{})}else if(!locked&&suspended.has(context)){suspended.delete(context);context.resume().catch(()=>{})}}for(const media of document.querySelectorAll('audio,video')){if(locked){mediaMuted.set(media,media.muted);media.muted=true;if(!media.paused){mediaPaused.add(media);media.pause()}}else{if(mediaMuted.has(media)){media.muted=mediaMuted.get(media);mediaMuted.delete(media)}if(mediaPaused.has(media)){mediaPaused.delete(media);nativePlay.call(media).catch(()=>{})}}}})})()</script>"
}
