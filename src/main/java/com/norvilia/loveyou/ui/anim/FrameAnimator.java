/*
 * Plays an array of drawable resources in an ImageView frame by frame, forward or backward, by
 * reposting one Runnable through FrameHandler. play queues the Runnable, which shows the current
 * frame and advances the index; the handler reruns it every delay milliseconds while running stays
 * true. With loop off, reaching the last frame in the playing direction calls stop, which shows
 * the placeholder if one is set, and then notifies the finish listener.
 */
package com.norvilia.loveyou.ui.anim;

import android.os.Message;
import android.widget.ImageView;

import com.norvilia.loveyou.module.app.base.WeakHandler;

public class FrameAnimator {

    ImageView imageView;
    int[] frames;
    /**
     * Milliseconds between frames, read each time the next frame is scheduled.
     */
    int delay = 100;
    int frameIndex = 0;
    /**
     * 0 means none, so stop leaves the last shown frame in place.
     */
    int placeholderRes = 0;
    boolean loop = true;
    boolean running = false;
    /**
     * False plays from the last index down to 0.
     */
    boolean forward = true;
    private OnFinishListener finishListener;

    FrameHandler handler = new FrameHandler(this);


    private FrameAnimator(ImageView imageView, int[] frames){
        this.imageView = imageView;
        this.frames = frames;
    }

    public static FrameAnimator create(ImageView imageView,int[] frames){
        return new FrameAnimator(imageView,frames);
    }

    public FrameAnimator setDelay(int delay){
        this.delay = delay;
        return this;
    }

    public void stop(){
        handler.removeMessages(0);
        if(placeholderRes != 0)imageView.setImageResource(placeholderRes);
        running = false;
    }

    public void setLoop(boolean flag){
        this.loop = flag;
    }

    public void start(boolean reset, boolean loop, OnFinishListener listener){
        this.loop = loop;
        this.finishListener = listener;
        play(reset);
    }


    public FrameAnimator setPlaceholderRes(int res){
        this.placeholderRes = res;
        return this;
    }

    public void play(boolean reset){
        if(imageView==null || frames == null || frames.length == 0)return;
        // Without reset, playback resumes from the index already advanced past the last frame
        // shown.
        if(reset)frameIndex = forward ? 0 : frames.length - 1;
        // Drops a pending frame so repeated play calls never drive two chains at once.
        handler.removeMessages(0);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = new Runnable() {
            @Override
            public void run() {
                running = true;
                // Wraps an index stepped past the end: with 3 frames, 3 becomes 0.
                frameIndex = frameIndex%frames.length;
                imageView.setImageResource(frames[frameIndex]);
                // With 4 frames played forward and loop off, showing index 3 stops; backward,
                // showing index 0 stops.
                if((!loop) && ((FrameAnimator.this.forward && frameIndex == frames.length -1) || (!FrameAnimator.this.forward && frameIndex == 0))){
                    stop();
                    if(finishListener != null)finishListener.onFinish();
                }else{
                    // adding length - 1 steps one frame back after the modulo above
                    frameIndex = frameIndex + (FrameAnimator.this.forward ? 1 : (frames.length - 1));
                }
            }
        };
        handler.sendMessage(msg);
    }

    public boolean isRunning() {
        return running;
    }

    static class FrameHandler extends WeakHandler<FrameAnimator>{


        public FrameHandler(FrameAnimator owner) {
            super(owner);
        }

        @Override
        public void handleOwnerMessage(FrameAnimator owner, Message msg) {
            switch (msg.what){
                case 0:
                    // The same Runnable travels in msg.obj and is reused for every following
                    // frame.
                    Runnable r =(Runnable) msg.obj;
                    r.run();
                    // stop inside r.run clears running, so a non-looping finish ends the chain
                    // here; an external stop removes the already delayed message instead.
                    if(owner.running){
                        Message nextFrameMsg = Message.obtain();
                        nextFrameMsg.what = 0;
                        nextFrameMsg.obj = r;
                        sendMessageDelayed(nextFrameMsg,owner.delay);
                    }
                    break;
            }
        }


    }

    public interface OnFinishListener{
        void onFinish();
    }
}
