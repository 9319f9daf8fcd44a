package io.pelnoria.swiff.linux.wine
