/*
 * Stand-in for the engine's native graphics library (OpenGL), built by the pom with gcc and
 * loaded by com.weather.pangea.graphics.LibraryLoader. It draws nothing. It hands out non-zero
 * handles and non-negative references, keeps the values set on them and returns them from the
 * getters, reports a tile loaded once its data is set and needing an add until a layer takes it,
 * allocates the native buffers asked for, converts half floats for real, and makes the calls back
 * into Java that the Java side waits for: texture created, tile added to a layer, uniform data
 * created, render complete, queued events run. Queued events, created-texture callbacks and
 * render completions are delivered by MapGraphics.update, the frame the real library would draw.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define JNI(cls, name) JNICALL Java_com_weather_pangea_graphics_##cls##_##name
#define PTR(type, handle) ((type *) (intptr_t) (handle))
#define HANDLE(ptr) ((jlong) (intptr_t) (ptr))

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* A growing list of pointers. */
typedef struct {
    void **items;
    int size;
    int capacity;
} list;

static void list_add(list *l, void *item) {
    if (l->size == l->capacity) {
        l->capacity = l->capacity ? l->capacity * 2 : 8;
        l->items = realloc(l->items, sizeof(void *) * (size_t) l->capacity);
    }
    l->items[l->size++] = item;
}

static void list_remove(list *l, void *item) {
    for (int i = 0; i < l->size; i++) {
        if (l->items[i] == item) {
            l->items[i] = l->items[--l->size];
            return;
        }
    }
}

/* Takes the list's items, leaving it empty. */
static list list_take(list *l) {
    list taken = *l;
    memset(l, 0, sizeof *l);
    return taken;
}

static void call_void(JNIEnv *env, jobject target, const char *name, const char *signature, ...) {
    va_list args;
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, target, method, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
}

/* ---- NativeBuffer ---- */

JNIEXPORT jobject JNICALL
Java_com_weather_pangea_graphics_NativeBuffer_allocateBuffer(JNIEnv *env, jclass cls, jint capacity) {
    /* NewDirectByteBuffer needs a non-NULL address, so a zero capacity still takes one byte. */
    void *data = calloc(capacity > 0 ? (size_t) capacity : 1, 1);
    return (*env)->NewDirectByteBuffer(env, data, capacity);
}

JNIEXPORT void JNICALL
Java_com_weather_pangea_graphics_NativeBuffer_deallocateBuffer(JNIEnv *env, jclass cls, jobject buffer) {
    free((*env)->GetDirectBufferAddress(env, buffer));
}

/* ---- HalfFloat: IEEE 754 binary32 to binary16, rounding to nearest even ---- */

static jshort to_half(jfloat value) {
    uint32_t f;
    memcpy(&f, &value, sizeof f);
    uint32_t sign = (f >> 16) & 0x8000u;
    int32_t exponent = (int32_t) ((f >> 23) & 0xffu) - 127 + 15;
    uint32_t mantissa = f & 0x7fffffu;

    if (((f >> 23) & 0xffu) == 0xffu) {
        /* infinity stays infinity, NaN stays a quiet NaN */
        return (jshort) (sign | 0x7c00u | (mantissa ? 0x200u : 0));
    }
    if (exponent >= 31) {
        return (jshort) (sign | 0x7c00u);
    }
    if (exponent <= 0) {
        if (exponent < -10) {
            return (jshort) sign;
        }
        mantissa |= 0x800000u;
        uint32_t shift = (uint32_t) (14 - exponent);
        uint32_t half = mantissa >> shift;
        uint32_t rest = mantissa & ((1u << shift) - 1);
        uint32_t halfway = 1u << (shift - 1);
        if (rest > halfway || (rest == halfway && (half & 1u))) {
            half++;
        }
        return (jshort) (sign | half);
    }
    uint32_t half = sign | ((uint32_t) exponent << 10) | (mantissa >> 13);
    uint32_t rest = mantissa & 0x1fffu;
    if (rest > 0x1000u || (rest == 0x1000u && (half & 1u))) {
        half++; /* a carry into the exponent gives the next binade or infinity, as it should */
    }
    return (jshort) half;
}

JNIEXPORT jshort JNICALL
Java_com_weather_pangea_graphics_HalfFloat_toHalfFloat(JNIEnv *env, jclass cls, jfloat value) {
    return to_half(value);
}

JNIEXPORT void JNICALL
Java_com_weather_pangea_graphics_HalfFloat_nativeToHalfFloat(JNIEnv *env, jclass cls, jfloat value,
                                                             jobject dest, jint position) {
    jshort *data = (*env)->GetDirectBufferAddress(env, dest);
    data[position] = to_half(value);
}

/* ---- codes: the OpenGL values where there are some ---- */

JNIEXPORT jint JNI(BlendMode, getNoneCode)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNI(BlendMode, getAlphaBlendCode)(JNIEnv *env, jclass cls) { return 1; }
JNIEXPORT jint JNI(BlendMode, getOneOneCode)(JNIEnv *env, jclass cls) { return 2; }
JNIEXPORT jint JNI(TextureFilter, getNearestCode)(JNIEnv *env, jclass cls) { return 9728; }
JNIEXPORT jint JNI(TextureFilter, getLinearCode)(JNIEnv *env, jclass cls) { return 9729; }
JNIEXPORT jint JNI(UniformType, getOneIntegerUniformType)(JNIEnv *env, jclass cls) { return 5124; }
JNIEXPORT jint JNI(UniformType, getOneFloatUniformType)(JNIEnv *env, jclass cls) { return 5126; }
JNIEXPORT jint JNI(UniformType, getFourFloatVectorUniformType)(JNIEnv *env, jclass cls) { return 35666; }

/* ---- MapGraphics: the graphics handle ---- */

typedef struct {
    int ref;
    int primitives;
    jboolean ready;
    jobject callback; /* the RenderTarget to tell, a global reference, or NULL */
} render_target;

typedef struct {
    int next_ref;
    int lod;
    float screen_bounds[4];
    float world_bounds[4];
    list layers;           /* layer * */
    list events;           /* Runnable global references */
    list created_textures; /* pairs of TextureCreatedCallback and Texture global references */
    list targets;          /* render_target * */
} graphics;

typedef struct {
    jboolean dirty;
    jlong current_time;
    jlong run_time;
    jlong next_time;
    jlong reference_time;
    int lod;
    int shader;
    int motion_shader;
    int palette;
    float opacity;
    float transition;
} layer;

typedef struct {
    jboolean loaded;
    jboolean added;
    jlong next_time;
    jlong texture;
} tile;

/* Handles of objects the stand-in keeps nothing for: textures, shaders, uniform data. */
static jlong next_handle = 0;

static jlong new_handle(void) {
    pthread_mutex_lock(&lock);
    jlong handle = ++next_handle;
    pthread_mutex_unlock(&lock);
    return handle;
}

static int next_ref(jlong handle) {
    pthread_mutex_lock(&lock);
    int ref = PTR(graphics, handle)->next_ref++;
    pthread_mutex_unlock(&lock);
    return ref;
}

static render_target *find_target(graphics *g, int ref) {
    for (int i = 0; i < g->targets.size; i++) {
        render_target *target = g->targets.items[i];
        if (target->ref == ref) {
            return target;
        }
    }
    return NULL;
}

static void set_floats(float *to, float a, float b, float c, float d) {
    to[0] = a;
    to[1] = b;
    to[2] = c;
    to[3] = d;
}

JNIEXPORT jlong JNI(MapGraphics, create)(JNIEnv *env, jclass cls) {
    graphics *g = calloc(1, sizeof(graphics));
    g->lod = -1;
    return HANDLE(g);
}

JNIEXPORT void JNI(MapGraphics, destroy)(JNIEnv *env, jclass cls, jlong handle) {
    graphics *g = PTR(graphics, handle);
    for (int i = 0; i < g->events.size; i++) {
        (*env)->DeleteGlobalRef(env, g->events.items[i]);
    }
    for (int i = 0; i < g->created_textures.size; i++) {
        (*env)->DeleteGlobalRef(env, g->created_textures.items[i]);
    }
    for (int i = 0; i < g->targets.size; i++) {
        render_target *target = g->targets.items[i];
        if (target->callback) {
            (*env)->DeleteGlobalRef(env, target->callback);
        }
        free(target);
    }
    free(g->events.items);
    free(g->created_textures.items);
    free(g->targets.items);
    free(g->layers.items);
    free(g);
}

/* Something to do in the next frame: events, texture callbacks, renders, or a changed layer. */
JNIEXPORT jboolean JNI(MapGraphics, needsUpdate)(JNIEnv *env, jclass cls, jlong handle) {
    graphics *g = PTR(graphics, handle);
    pthread_mutex_lock(&lock);
    jboolean needed = g->events.size > 0 || g->created_textures.size > 0;
    for (int i = 0; !needed && i < g->targets.size; i++) {
        render_target *target = g->targets.items[i];
        needed = !target->ready || target->callback != NULL;
    }
    for (int i = 0; !needed && i < g->layers.size; i++) {
        needed = ((layer *) g->layers.items[i])->dirty;
    }
    pthread_mutex_unlock(&lock);
    return needed;
}

/* One frame: runs the queued events, tells created textures' callbacks, renders the targets. */
JNIEXPORT void JNI(MapGraphics, update)(JNIEnv *env, jclass cls, jlong handle) {
    graphics *g = PTR(graphics, handle);
    pthread_mutex_lock(&lock);
    list events = list_take(&g->events);
    list created = list_take(&g->created_textures);
    list rendered = {0};
    for (int i = 0; i < g->targets.size; i++) {
        render_target *target = g->targets.items[i];
        target->ready = JNI_TRUE;
        if (target->callback) {
            list_add(&rendered, target->callback);
            target->callback = NULL;
        }
    }
    for (int i = 0; i < g->layers.size; i++) {
        ((layer *) g->layers.items[i])->dirty = JNI_FALSE;
    }
    pthread_mutex_unlock(&lock);

    for (int i = 0; i < events.size; i++) {
        call_void(env, events.items[i], "run", "()V");
        (*env)->DeleteGlobalRef(env, events.items[i]);
    }
    for (int i = 0; i + 1 < created.size; i += 2) {
        call_void(env, created.items[i], "onTextureCreated", "(Lcom/weather/pangea/graphics/Texture;)V",
                  created.items[i + 1]);
        (*env)->DeleteGlobalRef(env, created.items[i]);
        (*env)->DeleteGlobalRef(env, created.items[i + 1]);
    }
    for (int i = 0; i < rendered.size; i++) {
        call_void(env, rendered.items[i], "onRenderComplete", "()V");
        (*env)->DeleteGlobalRef(env, rendered.items[i]);
    }
    free(events.items);
    free(created.items);
    free(rendered.items);
}

JNIEXPORT void JNI(MapGraphics, draw)(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNI(MapGraphics, queueEvent)(JNIEnv *env, jclass cls, jlong handle, jobject runnable) {
    pthread_mutex_lock(&lock);
    list_add(&PTR(graphics, handle)->events, (*env)->NewGlobalRef(env, runnable));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNI(MapGraphics, setLod)(JNIEnv *env, jclass cls, jlong handle, jint lod) {
    PTR(graphics, handle)->lod = lod;
}

JNIEXPORT void JNI(MapGraphics, setScreenBounds)(JNIEnv *env, jclass cls, jlong handle, jfloat top, jfloat right,
                                                 jfloat bottom, jfloat left) {
    set_floats(PTR(graphics, handle)->screen_bounds, top, right, bottom, left);
}

JNIEXPORT jint JNI(MapGraphics, setWorldBounds)(JNIEnv *env, jclass cls, jlong handle, jfloat top, jfloat right,
                                                jfloat bottom, jfloat left) {
    set_floats(PTR(graphics, handle)->world_bounds, top, right, bottom, left);
    return 0;
}

JNIEXPORT jint JNI(MapGraphics, addShader)(JNIEnv *env, jclass cls, jlong handle, jlong shader) {
    return next_ref(handle);
}

JNIEXPORT jint JNI(MapGraphics, createMesh)(JNIEnv *env, jclass cls, jlong handle) {
    return next_ref(handle);
}

JNIEXPORT jint JNI(MapGraphics, createTexture)(JNIEnv *env, jclass cls, jlong handle, jint width, jint height,
                                               jint data_type, jint pixel_format, jint internal_format,
                                               jboolean mipmaps, jint min_filter, jint mag_filter, jobject data,
                                               jobject callback, jobject texture) {
    int ref = next_ref(handle);
    if (callback) {
        pthread_mutex_lock(&lock);
        list_add(&PTR(graphics, handle)->created_textures, (*env)->NewGlobalRef(env, callback));
        list_add(&PTR(graphics, handle)->created_textures, (*env)->NewGlobalRef(env, texture));
        pthread_mutex_unlock(&lock);
    }
    return ref;
}

static jint add_target(jlong handle) {
    render_target *target = calloc(1, sizeof(render_target));
    target->ref = next_ref(handle);
    pthread_mutex_lock(&lock);
    list_add(&PTR(graphics, handle)->targets, target);
    pthread_mutex_unlock(&lock);
    return target->ref;
}

JNIEXPORT jint JNI(MapGraphics, createRenderTargetWithTexture)(JNIEnv *env, jclass cls, jlong handle,
                                                               jlong texture_handle, jboolean depth) {
    return add_target(handle);
}

JNIEXPORT jint JNI(MapGraphics, createRenderTargetWithTextureRef)(JNIEnv *env, jclass cls, jlong handle,
                                                                  jint texture_ref, jboolean depth) {
    return add_target(handle);
}

/* The target renders into a texture of its own, which the placeholder is given. */
JNIEXPORT jint JNI(MapGraphics, createRenderTargetWithoutTexture)(JNIEnv *env, jclass cls, jlong handle, jint width,
                                                                  jint height, jint data_type, jboolean depth,
                                                                  jobject texture) {
    call_void(env, texture, "setTextureRef", "(I)V", next_ref(handle));
    return add_target(handle);
}

JNIEXPORT void JNI(MapGraphics, addLayer)(JNIEnv *env, jclass cls, jlong handle, jlong layer_handle) {
    pthread_mutex_lock(&lock);
    list_add(&PTR(graphics, handle)->layers, PTR(layer, layer_handle));
    PTR(layer, layer_handle)->dirty = JNI_TRUE;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNI(MapGraphics, removeLayer)(JNIEnv *env, jclass cls, jlong handle, jlong layer_handle) {
    pthread_mutex_lock(&lock);
    list_remove(&PTR(graphics, handle)->layers, PTR(layer, layer_handle));
    pthread_mutex_unlock(&lock);
}

/* ---- layers ---- */

static jlong new_layer(int shader, int palette) {
    layer *l = calloc(1, sizeof(layer));
    l->lod = -1;
    l->current_time = -1;
    l->shader = shader;
    l->motion_shader = -1;
    l->palette = palette;
    l->opacity = 1.0f;
    return HANDLE(l);
}

static layer *changed(jlong handle) {
    layer *l = PTR(layer, handle);
    l->dirty = JNI_TRUE;
    return l;
}

JNIEXPORT void JNI(Layer, destroy)(JNIEnv *env, jclass cls, jlong handle) {
    free(PTR(layer, handle));
}

JNIEXPORT jboolean JNI(Layer, needsUpdate)(JNIEnv *env, jclass cls, jlong handle) {
    return PTR(layer, handle)->dirty;
}

JNIEXPORT void JNI(Layer, removeTime)(JNIEnv *env, jclass cls, jlong handle, jlong time) {
    changed(handle);
}

JNIEXPORT void JNI(Layer, setCurrentTime)(JNIEnv *env, jclass cls, jlong handle, jlong current, jlong run) {
    layer *l = changed(handle);
    l->current_time = current;
    l->run_time = run;
}

JNIEXPORT void JNI(Layer, setLod)(JNIEnv *env, jclass cls, jlong handle, jint lod) {
    changed(handle)->lod = lod;
}

JNIEXPORT jlong JNI(MapTileLayer, create)(JNIEnv *env, jclass cls) {
    return new_layer(-1, -1);
}

/* The tile is drawn from now on, so it no longer needs adding. */
static void add_tile(JNIEnv *env, jlong layer_handle, jlong tile_handle, jobject map_tile) {
    changed(layer_handle);
    PTR(tile, tile_handle)->added = JNI_TRUE;
    call_void(env, map_tile, "onAddedToLayer", "()V");
}

JNIEXPORT void JNI(MapTileLayer, addMapTile)(JNIEnv *env, jclass cls, jlong layer_handle, jlong tile_handle,
                                             jobject map_tile) {
    add_tile(env, layer_handle, tile_handle, map_tile);
}

JNIEXPORT void JNI(MapTileLayer, addMapTileWithPlaceholder)(JNIEnv *env, jclass cls, jlong layer_handle,
                                                            jlong tile_handle, jlong placeholder_handle, jfloat top,
                                                            jfloat right, jfloat bottom, jfloat left) {
    changed(layer_handle);
    PTR(tile, tile_handle)->added = JNI_TRUE;
}

JNIEXPORT void JNI(MapTileLayer, setPlaceholderTransitionTime)(JNIEnv *env, jclass cls, jlong handle, jfloat time) {
    changed(handle)->transition = time;
}

JNIEXPORT jlong JNI(RasterTileLayer, create)(JNIEnv *env, jclass cls, jint shader, jlong graphics_handle) {
    return new_layer(shader, -1);
}

JNIEXPORT void JNI(RasterTileLayer, setOpacity)(JNIEnv *env, jclass cls, jlong handle, jfloat opacity) {
    changed(handle)->opacity = opacity;
}

JNIEXPORT void JNI(RasterTileLayer, setShader)(JNIEnv *env, jclass cls, jlong handle, jint shader,
                                               jlong graphics_handle) {
    changed(handle)->shader = shader;
}

JNIEXPORT jlong JNI(RadarTileLayer, create)(JNIEnv *env, jclass cls, jint shader, jint palette,
                                            jlong graphics_handle) {
    return new_layer(shader, palette);
}

JNIEXPORT void JNI(RadarTileLayer, setOpacity)(JNIEnv *env, jclass cls, jlong handle, jfloat opacity) {
    changed(handle)->opacity = opacity;
}

JNIEXPORT void JNI(RadarTileLayer, setShader)(JNIEnv *env, jclass cls, jlong handle, jint shader,
                                              jlong graphics_handle) {
    changed(handle)->shader = shader;
}

JNIEXPORT void JNI(RadarTileLayer, setMotionShader)(JNIEnv *env, jclass cls, jlong handle, jint shader,
                                                    jlong graphics_handle) {
    changed(handle)->motion_shader = shader;
}

JNIEXPORT void JNI(RadarTileLayer, setCurrentAndNextTime)(JNIEnv *env, jclass cls, jlong handle, jlong current,
                                                          jlong next, jlong reference) {
    layer *l = changed(handle);
    l->current_time = current;
    l->next_time = next;
    l->reference_time = reference;
}

JNIEXPORT void JNI(RadarTileLayer, setPaletteTexture)(JNIEnv *env, jclass cls, jlong handle, jint palette,
                                                      jlong graphics_handle) {
    changed(handle)->palette = palette;
}

JNIEXPORT void JNI(RadarTileLayer, addMotionTile)(JNIEnv *env, jclass cls, jlong layer_handle, jlong tile_handle,
                                                  jobject map_tile) {
    add_tile(env, layer_handle, tile_handle, map_tile);
}

/* ---- tiles: loaded once their data is set, waiting to be added until a layer takes them ---- */

static jlong new_tile(void) {
    return HANDLE(calloc(1, sizeof(tile)));
}

JNIEXPORT void JNI(MapTile, destroy)(JNIEnv *env, jclass cls, jlong handle, jlong owning_layer) {
    free(PTR(tile, handle));
}

JNIEXPORT jboolean JNI(MapTile, isLoaded)(JNIEnv *env, jclass cls, jlong handle) {
    return PTR(tile, handle)->loaded;
}

JNIEXPORT jboolean JNI(MapTile, needsAdd)(JNIEnv *env, jclass cls, jlong handle) {
    return !PTR(tile, handle)->added;
}

JNIEXPORT jlong JNI(RasterTile, create)(JNIEnv *env, jclass cls, jfloat n, jfloat e, jfloat s, jfloat w, jint width,
                                        jint height, jfloat sn, jfloat se, jfloat ss, jfloat sw, jint zoom,
                                        jlong time) {
    return new_tile();
}

/* The texture is made from the data at once, so the tile can free its buffer. */
JNIEXPORT void JNI(RasterTile, setData)(JNIEnv *env, jclass cls, jlong handle, jobject data, jobject raster_tile) {
    PTR(tile, handle)->loaded = JNI_TRUE;
    call_void(env, raster_tile, "onTextureCreated", "()V");
}

JNIEXPORT jlong JNI(RadarTile, create)(JNIEnv *env, jclass cls, jfloat n, jfloat e, jfloat s, jfloat w, jint width,
                                       jint height, jfloat sn, jfloat se, jfloat ss, jfloat sw, jint zoom,
                                       jlong time) {
    return new_tile();
}

JNIEXPORT void JNI(RadarTile, setData)(JNIEnv *env, jclass cls, jlong handle, jobject data, jobject radar_tile) {
    tile *t = PTR(tile, handle);
    t->loaded = JNI_TRUE;
    t->texture = new_handle();
    call_void(env, radar_tile, "onTextureCreated", "(J)V", t->texture);
}

JNIEXPORT void JNI(RadarTile, replaceTexture)(JNIEnv *env, jobject radar_tile, jlong handle, jlong texture,
                                              jboolean unmanaged) {
    PTR(tile, handle)->texture = texture;
}

/* Packs each reflectivity value into the texture as its float bits; warnings are not drawn. */
JNIEXPORT void JNI(RadarTile, nativeConvertData)(JNIEnv *env, jclass cls, jobject dbz, jobject warning,
                                                 jobject target, jint width, jint height) {
    memcpy((*env)->GetDirectBufferAddress(env, target), (*env)->GetDirectBufferAddress(env, dbz),
           (size_t) width * (size_t) height * 4);
}

JNIEXPORT jlong JNI(RadarTileBase, getNextTime)(JNIEnv *env, jclass cls, jlong handle) {
    return PTR(tile, handle)->next_time;
}

JNIEXPORT void JNI(RadarTileBase, setNextTime)(JNIEnv *env, jclass cls, jlong handle, jlong next_time) {
    PTR(tile, handle)->next_time = next_time;
}

JNIEXPORT jlong JNI(RadarMotionTile, create)(JNIEnv *env, jclass cls, jfloat n, jfloat e, jfloat s, jfloat w,
                                             jint width, jint height, jfloat sn, jfloat se, jfloat ss, jfloat sw,
                                             jint zoom, jlong time, jint x, jint y) {
    return new_tile();
}

JNIEXPORT void JNI(RadarMotionTile, setData)(JNIEnv *env, jclass cls, jlong handle, jobject data,
                                             jobject motion_tile) {
    PTR(tile, handle)->loaded = JNI_TRUE;
    call_void(env, motion_tile, "onTextureCreated", "()V");
}

/* ---- textures, shaders, meshes, primitives and render targets ---- */

/* A managed texture's handle follows from its reference, so it is the same on every call. */
JNIEXPORT jlong JNI(Texture, getTextureHandle)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref) {
    return (jlong) ref + 1;
}

JNIEXPORT void JNI(Texture, destroy)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref) {
}

JNIEXPORT jlong JNI(Shader, createNative)(JNIEnv *env, jobject shader) {
    return new_handle();
}

/* Compiling makes the shader's uniform data, which the shader is told of. */
JNIEXPORT void JNI(Shader, compile)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref, jobject shader,
                                    jstring vertex, jstring fragment) {
    call_void(env, shader, "onUniformDataCreated", "(J)V", new_handle());
}

JNIEXPORT void JNI(Shader, destroy)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref) {
}

JNIEXPORT void JNI(Shader, addUniformAttribute)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref,
                                                jstring name, jint count, jint uniform) {
}

JNIEXPORT void JNI(Shader, addVertexAttribute)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref,
                                               jstring name, jint size, jlong offset) {
}

JNIEXPORT void JNI(Shader, setUniformTextureIndex)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref,
                                                   jlong data, jint texture_ref, jint index) {
}

JNIEXPORT void JNI(Mesh, destroy)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref) {
}

JNIEXPORT void JNI(Mesh, setBufferIndexData)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref,
                                             jobject indices, jint count) {
}

JNIEXPORT void JNI(Mesh, setBufferVertexData)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref,
                                              jobject vertices, jint count, jint stride) {
}

typedef struct {
    int mesh;
    int shader;
    int blend_mode;
} primitive;

JNIEXPORT jlong JNI(RenderPrimitive, create)(JNIEnv *env, jclass cls, jlong graphics_handle, jint mesh, jint shader,
                                             jlongArray textures) {
    primitive *p = calloc(1, sizeof(primitive));
    p->mesh = mesh;
    p->shader = shader;
    return HANDLE(p);
}

JNIEXPORT void JNI(RenderPrimitive, destroy)(JNIEnv *env, jclass cls, jlong handle) {
    free(PTR(primitive, handle));
}

JNIEXPORT void JNI(RenderPrimitive, setBlendMode)(JNIEnv *env, jclass cls, jlong handle, jint blend_mode) {
    PTR(primitive, handle)->blend_mode = blend_mode;
}

JNIEXPORT void JNI(RenderTarget, addRenderPrimitive)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref,
                                                     jlong primitive_handle, jint order) {
    pthread_mutex_lock(&lock);
    render_target *target = find_target(PTR(graphics, graphics_handle), ref);
    target->primitives++;
    target->ready = JNI_FALSE;
    pthread_mutex_unlock(&lock);
}

/* Ready once a frame has rendered it. */
JNIEXPORT jboolean JNI(RenderTarget, isReady)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref) {
    pthread_mutex_lock(&lock);
    jboolean ready = find_target(PTR(graphics, graphics_handle), ref)->ready;
    pthread_mutex_unlock(&lock);
    return ready;
}

static void set_callback(JNIEnv *env, jlong graphics_handle, jint ref, jobject target_object) {
    pthread_mutex_lock(&lock);
    render_target *target = find_target(PTR(graphics, graphics_handle), ref);
    if (target->callback) {
        (*env)->DeleteGlobalRef(env, target->callback);
    }
    target->callback = target_object ? (*env)->NewGlobalRef(env, target_object) : NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNI(RenderTarget, initializeCallback)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref,
                                                     jobject target) {
    set_callback(env, graphics_handle, ref, target);
}

JNIEXPORT void JNI(RenderTarget, clearCallback)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref) {
    set_callback(env, graphics_handle, ref, NULL);
}

JNIEXPORT void JNI(RenderTarget, destroy)(JNIEnv *env, jclass cls, jlong graphics_handle, jint ref) {
    set_callback(env, graphics_handle, ref, NULL);
    pthread_mutex_lock(&lock);
    graphics *g = PTR(graphics, graphics_handle);
    render_target *target = find_target(g, ref);
    list_remove(&g->targets, target);
    free(target);
    pthread_mutex_unlock(&lock);
}

/* ---- MapGraphics: the native library behind the particle systems ---- */

typedef struct {
    jboolean paused;
    float bounds[4];
    float lod;
} library;

typedef struct {
    jlong max_particles;
    jboolean enabled;
    jboolean clipping;
    jboolean temperature_wrapping;
    jboolean uv_debugging;
    jboolean uv_wrapping;
    jboolean zoom_dependant_velocity;
    jboolean has_temperature_palette;
    jboolean has_temperature_data;
    jboolean has_uv;
    jboolean has_sprite_sheet;
    float emission_rate;
    float max_duration;
    float duration_scale;
    float uv_scale;
    float min_extent[2];
    float zoom_range[2];
    float fade_in[2];
    float fade_out[2];
    float temperature_region[4];
    float uv_region[4];
    float clip_region[4];
    float uv_scaling_factors[32];
    int uv_scaling_interpolation;
} particles;

JNIEXPORT jlong JNI(MapGraphics, NativeLibrary_1create)(JNIEnv *env, jclass cls) {
    return HANDLE(calloc(1, sizeof(library)));
}

JNIEXPORT void JNI(MapGraphics, NativeLibrary_1destroy)(JNIEnv *env, jclass cls, jlong handle) {
    free(PTR(library, handle));
}

JNIEXPORT void JNI(MapGraphics, NativeLibrary_1draw)(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNI(MapGraphics, NativeLibrary_1pause)(JNIEnv *env, jclass cls, jlong handle) {
    PTR(library, handle)->paused = JNI_TRUE;
}

JNIEXPORT void JNI(MapGraphics, NativeLibrary_1resume)(JNIEnv *env, jclass cls, jlong handle) {
    PTR(library, handle)->paused = JNI_FALSE;
}

JNIEXPORT void JNI(MapGraphics, NativeLibrary_1update)(JNIEnv *env, jclass cls, jlong handle, jfloat top,
                                                       jfloat right, jfloat bottom, jfloat left, jfloat lod) {
    library *l = PTR(library, handle);
    set_floats(l->bounds, top, right, bottom, left);
    l->lod = lod;
}

/* There are no assets to read on the JVM, so a system named by an asset cannot be made. */
JNIEXPORT jlong JNI(MapGraphics, NativeLibrary_1Particles_1create)(JNIEnv *env, jclass cls, jlong handle,
                                                                   jobject assets, jstring name) {
    return 0;
}

/* Reads a number attribute of the particleSystem element, keeping the default without one. */
static double attribute(const char *element, const char *name, double fallback) {
    char key[64];
    snprintf(key, sizeof key, " %s=\"", name);
    const char *value = strstr(element, key);
    return value ? strtod(value + strlen(key), NULL) : fallback;
}

/*
 * The description is a particleSystem element whose attributes maxParticles, emissionRate
 * (particles a second) and maxDuration (seconds a particle lives) set up the system. Text without
 * one makes no system.
 */
JNIEXPORT jlong JNI(MapGraphics, NativeLibrary_1Particles_1createWithXML)(JNIEnv *env, jclass cls, jlong handle,
                                                                          jstring xml) {
    const char *text = (*env)->GetStringUTFChars(env, xml, NULL);
    const char *element = strstr(text, "<particleSystem");
    particles *p = NULL;
    if (element) {
        p = calloc(1, sizeof(particles));
        p->max_particles = (jlong) attribute(element, "maxParticles", 1000);
        p->emission_rate = (float) attribute(element, "emissionRate", 100);
        p->max_duration = (float) attribute(element, "maxDuration", 5);
        p->enabled = JNI_TRUE;
        p->duration_scale = 1.0f;
        p->uv_scale = 1.0f;
        p->uv_scaling_interpolation = 1;
    }
    (*env)->ReleaseStringUTFChars(env, xml, text);
    return HANDLE(p);
}

#define PARTICLES(h) PTR(particles, h)
#define PARTICLE_SETTER(name, ...) \
    JNIEXPORT void JNI(MapGraphics, NativeLibrary_1Particles_1##name)(JNIEnv *env, jclass cls, jlong lib, \
                                                                      jlong handle, __VA_ARGS__)

JNIEXPORT void JNI(MapGraphics, NativeLibrary_1Particles_1destroy)(JNIEnv *env, jclass cls, jlong lib, jlong handle) {
    free(PARTICLES(handle));
}

JNIEXPORT jlong JNI(MapGraphics, NativeLibrary_1Particles_1getMaxParticleCount)(JNIEnv *env, jclass cls, jlong lib,
                                                                                jlong handle) {
    return PARTICLES(handle)->max_particles;
}

JNIEXPORT jfloat JNI(MapGraphics, NativeLibrary_1Particles_1getEmissionRate)(JNIEnv *env, jclass cls, jlong lib,
                                                                             jlong handle) {
    return PARTICLES(handle)->emission_rate;
}

JNIEXPORT jfloat JNI(MapGraphics, NativeLibrary_1Particles_1getMaxDuration)(JNIEnv *env, jclass cls, jlong lib,
                                                                            jlong handle) {
    return PARTICLES(handle)->max_duration;
}

JNIEXPORT jint JNI(MapGraphics, NativeLibrary_1Particles_1getUvScalingFactorsInterpolation)(JNIEnv *env, jclass cls,
                                                                                            jlong lib, jlong handle) {
    return PARTICLES(handle)->uv_scaling_interpolation;
}

PARTICLE_SETTER(setMaxParticleCount, jlong count) { PARTICLES(handle)->max_particles = count; }
PARTICLE_SETTER(setEnabled, jboolean enabled) { PARTICLES(handle)->enabled = enabled; }
PARTICLE_SETTER(setEmissionRate, jfloat rate) { PARTICLES(handle)->emission_rate = rate; }
PARTICLE_SETTER(setMaxDuration, jfloat duration) { PARTICLES(handle)->max_duration = duration; }
PARTICLE_SETTER(setDurationScale, jfloat scale) { PARTICLES(handle)->duration_scale = scale; }
PARTICLE_SETTER(setUvScale, jfloat scale) { PARTICLES(handle)->uv_scale = scale; }
PARTICLE_SETTER(enableClipping, jboolean on) { PARTICLES(handle)->clipping = on; }
PARTICLE_SETTER(enableTemperatureWrapping, jboolean on) { PARTICLES(handle)->temperature_wrapping = on; }
PARTICLE_SETTER(enableUvDebugging, jboolean on) { PARTICLES(handle)->uv_debugging = on; }
PARTICLE_SETTER(enableUvWrapping, jboolean on) { PARTICLES(handle)->uv_wrapping = on; }
PARTICLE_SETTER(enableZoomDependantVelocity, jboolean on) { PARTICLES(handle)->zoom_dependant_velocity = on; }
PARTICLE_SETTER(setUvScalingFactorsInterpolation, jint kind) { PARTICLES(handle)->uv_scaling_interpolation = kind; }

/* Bitmaps are only noted: there is no libjnigraphics on the JVM to read their pixels. */
PARTICLE_SETTER(setTemperaturePalette, jobject bitmap) { PARTICLES(handle)->has_temperature_palette = bitmap != NULL; }
PARTICLE_SETTER(setTemperatureData, jobject bitmap) { PARTICLES(handle)->has_temperature_data = bitmap != NULL; }
PARTICLE_SETTER(setUv, jobject bitmap) { PARTICLES(handle)->has_uv = bitmap != NULL; }
PARTICLE_SETTER(setSpriteSheet, jobject bitmap) { PARTICLES(handle)->has_sprite_sheet = bitmap != NULL; }

PARTICLE_SETTER(setMinExtent, jfloat width, jfloat height) {
    PARTICLES(handle)->min_extent[0] = width;
    PARTICLES(handle)->min_extent[1] = height;
}

PARTICLE_SETTER(setZoomRangeForZoomDependantVelocity, jfloat min, jfloat max) {
    PARTICLES(handle)->zoom_range[0] = min;
    PARTICLES(handle)->zoom_range[1] = max;
}

PARTICLE_SETTER(setFadeIn, jfloat start, jfloat end) {
    PARTICLES(handle)->fade_in[0] = start;
    PARTICLES(handle)->fade_in[1] = end;
}

PARTICLE_SETTER(setFadeOut, jfloat start, jfloat end) {
    PARTICLES(handle)->fade_out[0] = start;
    PARTICLES(handle)->fade_out[1] = end;
}

PARTICLE_SETTER(setTemperatureMapRegion, jfloat a, jfloat b, jfloat c, jfloat d) {
    set_floats(PARTICLES(handle)->temperature_region, a, b, c, d);
}

PARTICLE_SETTER(setUvMapRegion, jfloat a, jfloat b, jfloat c, jfloat d) {
    set_floats(PARTICLES(handle)->uv_region, a, b, c, d);
}

PARTICLE_SETTER(setClipRegion, jfloat a, jfloat b, jfloat c, jfloat d) {
    set_floats(PARTICLES(handle)->clip_region, a, b, c, d);
}

PARTICLE_SETTER(setUvScalingFactors, jfloatArray factors) {
    jsize count = (*env)->GetArrayLength(env, factors);
    (*env)->GetFloatArrayRegion(env, factors, 0, count < 32 ? count : 32, PARTICLES(handle)->uv_scaling_factors);
}
