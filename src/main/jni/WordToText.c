/* WordToText native library: writes the text of a Word 97-2003 .doc (docConvert, as UTF-16LE)
 * or of a .docx (docXConvert, as UTF-8) to a file for MainActivity. Both return 1 on success, 0 on failure. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

typedef unsigned char u8;
typedef unsigned int u32;

static u32 g16(const u8 *p) { return p[0] | p[1] << 8; }
static u32 g32(const u8 *p) { return g16(p) | g16(p + 2) << 16; }

/* An OLE2 compound file in memory: its FAT, directory, mini FAT and mini stream */
typedef struct
{
	const u8 *buf;
	long len;
	int shift, miniShift;
	u32 cutoff, nFat, nMiniFat, dirLen, miniLen;
	u32 *fat, *miniFat;
	u8 *dir, *mini;
} Cfb;

/* size bytes along a chain of sectors of 1 << shift bytes, sector s lying at base + off + (s << shift) */
static u8 *chain(const u8 *base, long len, long off, int shift, const u32 *fat, u32 nFat, u32 s, u32 size)
{
	u32 got, steps = 0, ss = 1u << shift;
	u8 *out = size <= len ? malloc(size + 1) : NULL;
	for(got = 0; out && got < size; got += ss, s = fat[s])
	{
		u32 n = size - got < ss ? size - got : ss;
		long at = off + ((long)s << shift);
		if(s >= nFat || ++steps > nFat || at + n > len)
		{
			free(out);
			return NULL;
		}
		memcpy(out + got, base + at, n);
	}
	return out;
}

static u8 *bigChain(Cfb *c, u32 s, u32 size)
{
	return chain(c->buf, c->len, 1L << c->shift, c->shift, c->fat, c->nFat, s, size);
}

static const u8 *sector(Cfb *c, u32 s)
{
	long at = ((long)s + 1) << c->shift;
	return at + (1L << c->shift) <= c->len ? c->buf + at : NULL;
}

static int openCfb(Cfb *c, const u8 *buf, long len)
{
	u32 i, j, s, n, per, difat, left = 109;
	const u8 *list = buf + 0x4C, *p;
	memset(c, 0, sizeof *c);
	c->buf = buf;
	c->len = len;
	if(len < 512 || memcmp(buf, "\xD0\xCF\x11\xE0\xA1\xB1\x1A\xE1", 8))
		return 0;
	c->shift = g16(buf + 0x1E);
	c->miniShift = g16(buf + 0x20);
	c->cutoff = g32(buf + 0x38);
	n = g32(buf + 0x2C);
	if(c->shift < 7 || c->shift > 16 || c->miniShift > c->shift || ((long)n << c->shift) > len)
		return 0;
	per = 1u << c->shift >> 2;
	c->nFat = n * per;
	if(!(c->fat = malloc(((long)n << c->shift) + 1)))
		return 0;
	difat = g32(buf + 0x44);
	/* the FAT's sectors: 109 in the header, the rest in the chain of DIFAT sectors */
	for(i = 0; i < n; i++, list += 4, left--)
	{
		if(left == 0)
		{
			if(!(list = sector(c, difat)))
				return 0;
			difat = g32(list + 4 * (per - 1));
			left = per - 1;
		}
		if(!(p = sector(c, g32(list))))
			return 0;
		for(j = 0; j < per; j++)
			c->fat[i * per + j] = g32(p + 4 * j);
	}
	for(n = 0, s = g32(buf + 0x30); s < c->nFat && n <= c->nFat; s = c->fat[s])
		n++;
	c->dirLen = n << c->shift;
	c->dir = bigChain(c, g32(buf + 0x30), c->dirLen);
	n = g32(buf + 0x40);
	if(!c->dir || c->dirLen < 128 || n > c->nFat)
		return 0;
	c->nMiniFat = n << c->shift >> 2;
	c->miniFat = (u32 *)bigChain(c, g32(buf + 0x3C), n << c->shift);
	c->miniLen = g32(c->dir + 0x78);
	c->mini = bigChain(c, g32(c->dir + 0x74), c->miniLen);
	if(!c->miniFat || !c->mini)
		return 0;
	for(i = 0; i < c->nMiniFat; i++)
		c->miniFat[i] = g32((u8 *)(c->miniFat + i));
	return 1;
}

/* the stream called name, its size in *size; NULL when there is none */
static u8 *stream(Cfb *c, const char *name, u32 *size)
{
	u32 e, i, start;
	for(e = 0; e + 128 <= c->dirLen; e += 128)
	{
		const u8 *d = c->dir + e;
		for(i = 0; name[i] && g16(d + 2 * i) == (u8)name[i]; i++)
			;
		if(d[0x42] != 2 || name[i] || g16(d + 0x40) != 2 * i + 2)
			continue;
		start = g32(d + 0x74);
		*size = g32(d + 0x78);
		if(*size < c->cutoff)
			return chain(c->mini, c->miniLen, 0, c->miniShift, c->miniFat, c->nMiniFat, start, *size);
		return bigChain(c, start, *size);
	}
	return NULL;
}

/* Windows-1252's characters 0x80 to 0x9F */
static const unsigned short cp1252[32] = {
	0x20AC, 0x81, 0x201A, 0x192, 0x201E, 0x2026, 0x2020, 0x2021, 0x2C6, 0x2030, 0x160, 0x2039, 0x152, 0x8D, 0x17D, 0x8F,
	0x90, 0x2018, 0x2019, 0x201C, 0x201D, 0x2022, 0x2013, 0x2014, 0x2DC, 0x2122, 0x161, 0x203A, 0x153, 0x9D, 0x17E, 0x178};

/* The main text of a .doc through the piece table of its Clx, as UTF-16LE */
static int docText(const u8 *buf, long len, FILE *out)
{
	Cfb c;
	u8 *wd = NULL, *tbl = NULL;
	u32 wLen, tLen, flags, p, ccpText, fcClx, lcbClx, lcb, n, i, cp, end, fc, at, ch;
	const u8 *clx, *clxEnd;
	int comp, ok = 0;
	if(!openCfb(&c, buf, len) || !(wd = stream(&c, "WordDocument", &wLen)) || wLen < 64 || g16(wd) != 0xA5EC)
		goto done;
	flags = g16(wd + 0xA);
	/* the FIB: FibBase, csw and fibRgW, cslw and fibRgLw, cbRgFcLcb and fibRgFcLcbBlob */
	p = 34 + 2 * g16(wd + 32);
	if(p + 18 > wLen)
		goto done;
	ccpText = g32(wd + p + 2 + 12);
	p += 2 + 4 * g16(wd + p);
	if((flags & 0x100) || p + 2 + 34 * 8 > wLen || g16(wd + p) < 34)
		goto done;
	fcClx = g32(wd + p + 2 + 33 * 8);
	lcbClx = g32(wd + p + 2 + 33 * 8 + 4);
	if(!(tbl = stream(&c, flags & 0x200 ? "1Table" : "0Table", &tLen)) || fcClx > tLen || lcbClx > tLen - fcClx)
		goto done;
	clx = tbl + fcClx;
	clxEnd = clx + lcbClx;
	while(clx + 3 <= clxEnd && *clx == 1)
		clx += 3 + g16(clx + 1);
	if(clx + 5 > clxEnd || *clx != 2 || (lcb = g32(clx + 1)) > (u32)(clxEnd - clx - 5))
		goto done;
	clx += 5;
	n = lcb < 4 ? 0 : (lcb - 4) / 12;
	for(i = 0; i < n; i++)
	{
		cp = g32(clx + 4 * i);
		end = g32(clx + 4 * i + 4);
		fc = g32(clx + 4 * (n + 1) + 8 * i + 2);
		comp = fc >> 30 & 1;
		at = comp ? (fc & 0x3FFFFFFF) / 2 : fc;
		for(; cp < end && cp < ccpText; cp++, at += 2 - comp)
		{
			if(at > wLen - 2 + comp)
				goto done;
			ch = comp ? wd[at] : g16(wd + at);
			if(comp && ch >= 0x80 && ch < 0xA0)
				ch = cp1252[ch - 0x80];
			if(ch == 13 || ch == 11 || ch == 12)
				ch = '\n';
			else if(ch == 7)
				ch = '\t';
			else if(ch < 32 && ch != '\t')
				continue;
			putc(ch & 0xFF, out);
			putc(ch >> 8, out);
		}
	}
	ok = 1;
done:
	free(c.fat);
	free(c.miniFat);
	free(c.dir);
	free(c.mini);
	free(wd);
	free(tbl);
	return ok;
}

/* The data of the ZIP's entry called name, its size in *size; NULL when it is missing or damaged */
static u8 *unzip(const u8 *buf, long len, const char *name, u32 *size)
{
	long e = len - 22, at, data;
	u32 n, nameLen = strlen(name), cLen;
	u8 *out;
	z_stream z;
	while(e >= 0 && e > len - 22 - 65536 && g32(buf + e) != 0x06054B50)
		e--;
	if(e < 0 || e <= len - 22 - 65536)
		return NULL;
	n = g16(buf + e + 10);
	/* the central directory: an entry's method, sizes, name and local header */
	for(at = g32(buf + e + 16); n-- && at + 46 <= e; at += 46 + g16(buf + at + 28) + g16(buf + at + 30) + g16(buf + at + 32))
	{
		const u8 *h = buf + at;
		if(g32(h) != 0x02014B50)
			return NULL;
		if(g16(h + 28) != nameLen || at + 46 + nameLen > e || memcmp(h + 46, name, nameLen))
			continue;
		data = g32(h + 42);
		cLen = g32(h + 20);
		*size = g32(h + 24);
		if((g16(h + 8) & 1) || data + 30 > len || g32(buf + data) != 0x04034B50)
			return NULL;
		data += 30 + g16(buf + data + 26) + g16(buf + data + 28);
		if(data + cLen > len || !(out = malloc((size_t)*size + 1)))
			return NULL;
		if(g16(h + 10) == 0 && cLen == *size)
		{
			memcpy(out, buf + data, cLen);
			return out;
		}
		memset(&z, 0, sizeof z);
		z.next_in = (Bytef *)buf + data;
		z.avail_in = cLen;
		z.next_out = out;
		z.avail_out = *size;
		if(g16(h + 10) == 8 && inflateInit2(&z, -MAX_WBITS) == Z_OK)
		{
			int r = inflate(&z, Z_FINISH);
			inflateEnd(&z);
			if(r == Z_STREAM_END && z.total_out == *size)
				return out;
		}
		free(out);
		return NULL;
	}
	return NULL;
}

/* The text of word/document.xml, a line for each w:p, as UTF-8 */
static int docxText(const u8 *buf, long len, FILE *out)
{
	static const char *entities[] = {"&amp;", "&", "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'"};
	u32 size;
	int i, run = 0, text = 0;
	char *x = (char *)unzip(buf, len, "word/document.xml", &size), *p, *tag, *end;
	size_t k;
	if(!x)
		return 0;
	x[size] = 0;
	for(p = x; *p; )
	{
		if(*p == '<')
		{
			int closing = p[1] == '/';
			if(!(end = strchr(p, '>')))
				break;
			tag = p + 1 + closing;
			k = strcspn(tag, " \t\r\n/>");
#define IS(s) (k == strlen(s) && !strncmp(tag, s, k))
			text = 0;
			if(IS("w:r"))
				run = !closing && end[-1] != '/';
			else if(IS("w:p") && (closing || end[-1] == '/'))
				putc('\n', out);
			else if(run && !closing)
			{
				if(IS("w:t"))
					text = end[-1] != '/';
				else if(IS("w:tab"))
					putc('\t', out);
				else if(IS("w:br"))
					putc('\n', out);
			}
			p = end + 1;
		}
		else if(*p == '&')
		{
			for(i = 0; i < 10 && strncmp(p, entities[i], strlen(entities[i])); i += 2)
				;
			if(text)
				putc(i < 10 ? *entities[i + 1] : '&', out);
			p += i < 10 ? strlen(entities[i]) : 1;
		}
		else if(text)
			putc(*p++, out);
		else
			p++;
	}
	free(x);
	return 1;
}

/* Reads srcPath whole and writes its text to dstPath through convert */
static jint convertFile(JNIEnv *env, jstring srcPath, jstring dstPath, int (*convert)(const u8 *, long, FILE *))
{
	const char *src = (*env)->GetStringUTFChars(env, srcPath, NULL), *dst = (*env)->GetStringUTFChars(env, dstPath, NULL);
	FILE *f = fopen(src, "rb");
	u8 *buf = NULL;
	long len = -1;
	int ok = 0;
	if(f && fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0 && (buf = malloc(len + 1)) && fread(buf, 1, len, f) == (size_t)len)
	{
		FILE *out = fopen(dst, "wb");
		if(out)
		{
			ok = convert(buf, len, out);
			ok = fclose(out) == 0 && ok;
		}
	}
	if(f)
		fclose(f);
	free(buf);
	(*env)->ReleaseStringUTFChars(env, srcPath, src);
	(*env)->ReleaseStringUTFChars(env, dstPath, dst);
	return ok;
}

JNIEXPORT jint JNICALL Java_vn_garrevel_WordToText_MainActivity_docConvert(JNIEnv *env, jclass cls, jstring srcPath, jstring dstPath)
{
	return convertFile(env, srcPath, dstPath, docText);
}

JNIEXPORT jint JNICALL Java_vn_garrevel_WordToText_MainActivity_docXConvert(JNIEnv *env, jclass cls, jstring srcPath, jstring dstPath)
{
	return convertFile(env, srcPath, dstPath, docxText);
}
